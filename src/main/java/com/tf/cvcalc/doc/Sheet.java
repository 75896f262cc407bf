/*
 * Names a sheet and links it to its workbook. Its row and column limits are fixed constants, the
 * same for every sheet.
 */
package com.tf.cvcalc.doc;

/**
 * A named sheet of a workbook: rows 0..65535, columns 0..255.
 */
public class Sheet {
   /**
    * CellRange's whole-row, whole-column and exceeds checks compare against these through
    * getMaxRow and getMaxColumn.
    */
   public static final int MAX_ROW = 65535;
   public static final int MAX_COLUMN = 255;
   private final Workbook workbook;
   private final String name;

   public Sheet(Workbook workbook, String name) {
      this.workbook = workbook;
      this.name = name;
   }

   public Workbook getWorkbook() {
      return this.workbook;
   }

   public String getName() {
      return this.name;
   }

   public int getMaxRow() {
      return MAX_ROW;
   }

   public int getMaxColumn() {
      return MAX_COLUMN;
   }
}
