/*
 * Holds an array formula's sheet, covering range, formula text and value exactly as passed to the
 * constructor, and exposes them through ArrayFormulaInfo.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.ArrayFormulaInfo;
import com.tf.cvcalc.doc.CellRange;

/**
 * An array formula of a CalcSheet; each cell of its range holds a FormulaCell.
 */
public class CalcArrayFormula implements ArrayFormulaInfo {
   private final CalcSheet sheet;
   private final CellRange range;
   private final String formula;
   private final Object value;

   public CalcArrayFormula(CalcSheet sheet, CellRange range, String formula, Object value) {
      this.sheet = sheet;
      // The range is stored as given; SheetCellBuffer compares it against sheet coordinates.
      this.range = range;
      this.formula = formula;
      this.value = value;
   }

   public CalcSheet getSheet() {
      return this.sheet;
   }

   @Override
   public CellRange getRange() {
      return this.range;
   }

   @Override
   public String getFormula() {
      return this.formula;
   }

   @Override
   public Object getValue() {
      return this.value;
   }
}
