/*
 * Runs as a thread that logs a message, asks Cleaner to release everything it holds, then logs a
 * second message.
 */
package com.lantelio.jintegra;

/**
 * A shutdown hook that releases everything held by the Cleaner.
 */
class ShutdownHook extends Thread {
  public void run() {
    Log.logInfo(decryptString(""));
    
    Cleaner.releaseAll();  
    
    Log.logInfo(decryptString(""));
  }

  /**
   * Each character is XORed with a value picked by index modulo 5.
   */
  private static String decryptString(String encryptedText) {
    char[] text = encryptedText.toCharArray();
    int length = text.length;
    
    for (int index = 0; index < length; index++) {
      int keyChar = index % 5;
      text[index] ^= keyChar == 0 ? 76 :
                     keyChar == 1 ? 110 :
                     keyChar == 2 ? 64 :
                     keyChar == 3 ? 127 : 14;
    }
    return new String(text);
  }
}
