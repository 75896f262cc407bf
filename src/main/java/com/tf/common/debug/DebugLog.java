/*
 * Writes an error line tagged with its category to standard error, then the cause's stack trace
 * when one is given.
 */
package com.tf.common.debug;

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
