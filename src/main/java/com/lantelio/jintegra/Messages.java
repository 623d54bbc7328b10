package com.lantelio.jintegra;

import java.text.MessageFormat;

/**
 * Texts of the runtime's messages. The texts are hidden in this project: the constants stay blank.
 */
class Messages {

  public static String CANNOT_CREATE_LOG_FILE            = "",
                       LOG_IMMEDIATELY_INVALID_LOG_LEVEL = "",
                       DELIBERATE_EXCEPTION              = "",
                       CONFIG_VERSION                    = "",
                       CONFIG_BANNER                     = "";

  /**
   * Puts p1 in place of {0}; a lone single quote in a pattern quotes text, so write '' for one
   * quote.
   */
  public static String translate(String pattern,Object p1) {
      return MessageFormat.format(pattern,p1);
  }
}
