package com.tf.calc.view.edit;

/**
 * The source that a cut marked and a paste consumes.
 */
public final class PasteSupport {
   private static CommandArgs markedSource;

   private PasteSupport() {
   }

   public static void markSource(CommandArgs source) {
      PasteSupport.markedSource = source;
   }

   public static CommandArgs getMarkedSource() {
      return PasteSupport.markedSource;
   }

   public static void clearMarkedSource() {
      PasteSupport.markedSource = null;
   }
}
