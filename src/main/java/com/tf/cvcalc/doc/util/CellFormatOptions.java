package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.doc.Sheet;

/**
 * Format changes to apply to a range of a sheet. This model holds cell merging alone, so only the
 * merge arguments of set are kept.
 */
public class CellFormatOptions {
   private boolean mergeChanged;
   private boolean merged;

   public CellFormatOptions(Sheet sheet) {
   }

   public void set(boolean fontChanged, int font, boolean alignmentChanged, byte alignment, boolean borderChanged, int border, boolean mergeChanged, boolean merged,
         boolean wrapChanged, boolean wrap, boolean protectionChanged, boolean locked, boolean numberFormatChanged, short numberFormat) {
      this.mergeChanged = mergeChanged;
      this.merged = merged;
   }

   public boolean isMergeChanged() {
      return this.mergeChanged;
   }

   public boolean isMerged() {
      return this.merged;
   }
}
