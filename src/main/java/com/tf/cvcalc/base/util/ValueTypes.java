/*
 * Integer codes for cell value types, 0 to 5; only BOOLEAN has a test method, which compares by
 * equality.
 */
package com.tf.cvcalc.base.util;

public final class ValueTypes {
   public static final int BLANK = 0;
   public static final int BOOLEAN = 1;
   public static final int STRING_INDEX = 2;
   public static final int STRING = 3;
   public static final int NUMBER = 4;
   public static final int ERROR = 5;

   private ValueTypes() {
   }

   public static boolean isBooleanType(int type) {
      return type == BOOLEAN;
   }
}
