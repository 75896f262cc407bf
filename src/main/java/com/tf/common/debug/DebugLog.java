package com.tf.common.debug;

/**
 * Writes errors to standard error.
 */
public final class DebugLog {
   private DebugLog() {
   }

   public static void error(LogCategory category, String message, Throwable cause) {
      System.err.println("[" + category + "] " + message);
      if (cause != null) {
         cause.printStackTrace();
      }
   }
}
