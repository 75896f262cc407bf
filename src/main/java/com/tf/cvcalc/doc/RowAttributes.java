/*
 * Mutable RowInfo: the setters overwrite the protected fields that RowInfo exposes only through
 * getters.
 */
package com.tf.cvcalc.doc;

public class RowAttributes extends RowInfo {
   public RowAttributes(short format, short height, short options) {
      super(format, height, options);
   }

   public void setFormat(short format) {
      this.format = format;
   }

   public void setHeight(short height) {
      this.height = height;
   }

   public void setOptions(short options) {
      this.options = options;
   }
}
