/*
 * Mutable inclusive span; getLength is end minus start plus one, so 2..5 gives 4 and 0..-1 gives
 * 0.
 */
package com.tf.cvcalc.base.util;

/**
 * An inclusive span of indices; new IntSpan(0, -1) is empty.
 */
public class IntSpan {
   private int start;
   private int end;

   public IntSpan(int start, int end) {
      this.start = start;
      this.end = end;
   }

   public int getStart() {
      return this.start;
   }

   public int getEnd() {
      return this.end;
   }

   public int getLength() {
      return this.end - this.start + 1;
   }

   /**
    * Neither end is checked, so start may exceed end.
    */
   public void set(int start, int end) {
      this.start = start;
      this.end = end;
   }
}
