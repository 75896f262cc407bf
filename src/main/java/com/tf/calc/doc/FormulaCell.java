package com.tf.calc.doc;

import com.tf.cvcalc.doc.util.Cell;

/**
 * A cell holding a formula, as typed after '=', and its cached result. It knows the sheet, row and
 * column it stands at. Nothing here evaluates the formula.
 */
public class FormulaCell extends Cell {
   private String formula;
   private CalcSheet sheet;
   private int row;
   private int column;

   public FormulaCell(CalcSheet sheet, int row, int column, String formula, Object result) {
      super(result, (short)0);
      this.sheet = sheet;
      this.row = row;
      this.column = column;
      this.formula = formula;
   }

   @Override
   public boolean isFormula() {
      return true;
   }

   public String getFormula() {
      return this.formula;
   }

   public void setFormula(String formula) {
      this.formula = formula;
   }

   public CalcSheet getSheet() {
      return this.sheet;
   }

   public void setSheet(CalcSheet sheet) {
      this.sheet = sheet;
   }

   public int getRow() {
      return this.row;
   }

   public void setRow(int row) {
      this.row = row;
   }

   public int getColumn() {
      return this.column;
   }

   public void setColumn(int column) {
      this.column = column;
   }
}
