package com.lantelio.spi;

import java.io.PrintStream;

/**
 * Writes log lines to the output that it is given.
 */
public interface Logger {

  void suggestOutput(PrintStream out);

  void println(int level, String line);

  void flush();
}
