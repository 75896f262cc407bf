/*
 * Immutable record of one run of adjacent columns sharing a width, option bits and a format index.
 * span builds a copy with the same three values over new bounds, which is how a run is split or
 * relocated while the original stays as it was.
 */
package com.tf.cvcalc.doc;

/**
 * Width, options and format of the columns firstColumn..lastColumn; the low 3 bits of the options
 * are their outline level.
 */
public class ColumnInfo {
   private final int firstColumn;
   private final int lastColumn;
   private final int width;
   private final short options;
   private final short format;

   public ColumnInfo(int firstColumn, int lastColumn, int width, short options, short format) {
      this.firstColumn = firstColumn;
      this.lastColumn = lastColumn;
      this.width = width;
      this.options = options;
      this.format = format;
   }

   public int getFirstColumn() {
      return this.firstColumn;
   }

   public int getLastColumn() {
      return this.lastColumn;
   }

   /**
    * Counts both ends, so 2..2 gives 1.
    */
   public int getSpan() {
      return this.lastColumn - this.firstColumn + 1;
   }

   public int getWidth() {
      return this.width;
   }

   public short getOptions() {
      return this.options;
   }

   public short getFormat() {
      return this.format;
   }

   public int getOutlineLevel() {
      // Options 0x0A give 10 & 7 = 2.
      return this.options & 7;
   }

   public ColumnInfo span(int first, int last) {
      return new ColumnInfo(first, last, this.width, this.options, this.format);
   }
}
