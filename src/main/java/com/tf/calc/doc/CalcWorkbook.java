/*
 * A workbook that creates CalcSheets into its sheet table and owns the single FormulaTracker used
 * for its formulas.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.Workbook;

public class CalcWorkbook extends Workbook {
   private final FormulaTracker formulaTracker = new FormulaTracker(this);

   public CalcSheet addSheet(String name) {
      CalcSheet sheet = new CalcSheet(this, name);
      this.getSheetTable().add(sheet);
      return sheet;
   }

   public FormulaTracker getFormulaTracker() {
      return this.formulaTracker;
   }
}
