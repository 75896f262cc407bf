package com.tf.calc.doc;

/**
 * The text of the formula cell at a sheet, row and column, as it was when taken.
 */
public class FormulaReference implements Cloneable {
   private final CalcSheet sheet;
   private final int row;
   private final int column;
   private String formula;

   public FormulaReference(CalcSheet sheet, int row, int column, String formula) {
      this.sheet = sheet;
      this.row = row;
      this.column = column;
      this.formula = formula;
   }

   @Override
   public Object clone() {
      return new FormulaReference(this.sheet, this.row, this.column, this.formula);
   }

   /**
    * Puts the held text back into the formula cell there and holds the text it replaced, so a
    * second call puts that back.
    */
   public void restore() {
      if (this.sheet.getCell(this.row, this.column) instanceof FormulaCell cell) {
         String replaced = cell.getFormula();
         cell.setFormula(this.formula);
         this.formula = replaced;
      }
   }
}
