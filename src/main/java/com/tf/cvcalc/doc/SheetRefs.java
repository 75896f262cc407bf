package com.tf.cvcalc.doc;

public final class SheetRefs {
   private SheetRefs() {
   }

   /**
    * The sheet's index in its workbook's sheet table.
    */
   public static int of(Sheet sheet) {
      return sheet.getWorkbook().getSheetTable().indexOf(sheet.getName());
   }
}
