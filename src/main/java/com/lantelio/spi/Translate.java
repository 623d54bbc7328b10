package com.lantelio.spi;

/**
 * Gives the translated text of a message, by its name and its original text.
 */
public interface Translate {

  String textOf(String name, String text);
}
