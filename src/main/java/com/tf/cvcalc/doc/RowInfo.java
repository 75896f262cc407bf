package com.tf.cvcalc.doc;

/**
 * A row's format, height and options; the low 3 bits of the options are its outline level.
 */
public class RowInfo {
   protected short format;
   protected short height;
   protected short options;

   public RowInfo(short format, short height, short options) {
      this.format = format;
      this.height = height;
      this.options = options;
   }

   public short getFormat() {
      return this.format;
   }

   public short getHeight() {
      return this.height;
   }

   public short getOptions() {
      return this.options;
   }

   public int getOutlineLevel() {
      return this.options & 7;
   }
}
