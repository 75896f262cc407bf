/*
 * Immutable record of one cut-and-paste step, filled once by its constructor and only read
 * afterwards. CalcBookView takes it from a "cellDataCutPasted" event and hands it to the
 * workbook's formula tracker, so formulas follow the moved cells.
 */
package com.tf.calc.doc.formula.calculation;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.doc.CellRange;

/**
 * What a cut and paste moved: sourceRange of sourceSheet to pasteRange of targetSheet.
 */
public class CutPasteInfo {
   private final CalcSheet sourceSheet;
   private final CellRange sourceRange;
   private final CalcSheet targetSheet;
   private final CellRange pasteRange;
   /**
    * The class itself never reads this flag; isCopy only returns it.
    */
   private final boolean copy;

   /**
    * No argument is checked, so null sheets or ranges are stored as given.
    */
   public CutPasteInfo(CalcSheet sourceSheet, CellRange sourceRange, CalcSheet targetSheet, CellRange pasteRange, boolean copy) {
      this.sourceSheet = sourceSheet;
      this.sourceRange = sourceRange;
      this.targetSheet = targetSheet;
      this.pasteRange = pasteRange;
      this.copy = copy;
   }

   public CalcSheet getSourceSheet() {
      return this.sourceSheet;
   }

   public CellRange getSourceRange() {
      return this.sourceRange;
   }

   public CalcSheet getTargetSheet() {
      return this.targetSheet;
   }

   public CellRange getPasteRange() {
      return this.pasteRange;
   }

   public boolean isCopy() {
      return this.copy;
   }
}
