/*
 * Pairs a text with the cell range it is attached to; the range can be replaced, the text cannot.
 */
package com.tf.cvcalc.doc;

public class Note implements Cloneable {
   private CellRange range;
   private final String text;

   public Note(CellRange range, String text) {
      this.range = range;
      this.text = text;
   }

   public CellRange getRange() {
      return this.range;
   }

   public void setRange(CellRange range) {
      this.range = range;
   }

   public String getText() {
      return this.text;
   }

   @Override
   public Object clone() {
      // Copies the range, so offsetting the clone's range leaves this note's range untouched.
      return new Note(this.range.copy(), this.text);
   }
}
