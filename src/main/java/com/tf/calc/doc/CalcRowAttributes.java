/*
 * Row attributes that remember which sheet row they belong to, so applyFormat can reach that row's
 * cells.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.RowAttributes;
import com.tf.cvcalc.doc.util.Cell;

public class CalcRowAttributes extends RowAttributes {
   /**
    * The sheet row index; copy carries it over unchanged.
    */
   private final int row;

   public CalcRowAttributes(int row, short format, short height, short options) {
      super(format, height, options);
      this.row = row;
   }

   public CalcRowAttributes copy() {
      return new CalcRowAttributes(this.row, this.format, this.height, this.options);
   }

   /**
    * The row and the cells that exist in it take format.
    */
   public void applyFormat(CalcSheet sheet, int mask, short format) {
      this.setFormat(format);
      // Every column from 0 to the sheet's max column is visited, but only existing cells are
      // formatted. Empty positions stay empty and rely on the row's format.
      for(int c = 0; c <= sheet.getMaxColumn(); ++c) {
         Cell cell = sheet.getCell(this.row, c);
         if (cell != null) {
            cell.applyFormat(sheet.getWorkbook(), mask, format, false);
         }
      }
   }
}
