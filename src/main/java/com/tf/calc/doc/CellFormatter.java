package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.util.CellFormatOptions;

/**
 * Applies format options to a range of its sheet; this model holds the merge state of them.
 */
public class CellFormatter {
   private final CalcSheet sheet;

   public CellFormatter(CalcSheet sheet) {
      this.sheet = sheet;
   }

   public void apply(CellRange range, CellFormatOptions options) {
      if (options.isMergeChanged()) {
         this.sheet.getMergedCells().removeMerges(range);
         if (options.isMerged()) {
            this.sheet.getMergedCells().addMerges(new CellRange[]{range.copy()});
         }
      }
   }
}
