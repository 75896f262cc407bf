/*
 * Holds one cell's value and format index and classifies the value by its Java type: Double,
 * String, Boolean and Byte map to the ValueTypes constants, and anything else to BLANK. The typed
 * getters cast without checking, so callers test the kind first. applyFormat replaces the format
 * only when both low mask bits are set, and clone is a field-by-field copy.
 */
package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.base.util.ValueTypes;
import com.tf.cvcalc.doc.Workbook;

/**
 * A cell's value (a Double, String, Boolean, a Byte error code, or null for a blank cell) and its
 * format.
 */
public class Cell implements Cloneable {
   protected Object value;
   protected short format;

   public Cell(Object value, short format) {
      this.value = value;
      this.format = format;
   }

   public Object getValue() {
      return this.value;
   }

   public boolean isEmpty() {
      return "".equals(this.value);
   }

   public boolean isBlank() {
      return this.value == null;
   }

   public boolean isNumber() {
      return this.value instanceof Double;
   }

   public boolean isString() {
      return this.value instanceof String;
   }

   public boolean isBoolean() {
      return this.value instanceof Boolean;
   }

   public boolean isError() {
      return this.value instanceof Byte;
   }

   public boolean isFormula() {
      return false;
   }

   public double getNumberValue() {
      // An unboxing cast: a value of another type throws ClassCastException, and a null value
      // throws NullPointerException.
      return (Double)this.value;
   }

   public String getStringValue() {
      return (String)this.value;
   }

   public boolean getBooleanValue() {
      return (Boolean)this.value;
   }

   public byte getErrorValue() {
      return (Byte)this.value;
   }

   public int getStringIndex(Workbook book) {
      // Adds the text to the workbook's string list when absent, so this getter can grow that
      // list.
      return book.addString(this.getStringValue());
   }

   public int getResultType() {
      if (this.isNumber()) {
         return ValueTypes.NUMBER;
      } else if (this.isString()) {
         return ValueTypes.STRING;
      } else if (this.isBoolean()) {
         return ValueTypes.BOOLEAN;
      } else {
         // A null value and any unrecognized type both fall through to BLANK.
         return this.isError() ? ValueTypes.ERROR : ValueTypes.BLANK;
      }
   }

   public short getFormat() {
      return this.format;
   }

   /**
    * Mask 3 takes the whole format; this model holds no finer part of a format.
    */
   public void applyFormat(Workbook book, int mask, short format, boolean keepStyle) {
      // Mask 1 or 2 leaves the format alone; mask 3 or 7 sets it. book and keepStyle are not read.
      if ((mask & 3) == 3) {
         this.format = format;
      }
   }

   @Override
   public Object clone() {
      try {
         // The value object is shared with the clone; Double, String, Boolean and Byte are
         // immutable.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         // Reached only if cloning were unsupported, which Cloneable rules out for this class.
         throw new IllegalStateException(e);
      }
   }
}
