/*
 * Ordered list of a workbook's sheets, looked up by position or by name.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public class SheetTable {
   private final List<Sheet> sheets = new ArrayList<>();

   public void add(Sheet sheet) {
      this.sheets.add(sheet);
   }

   public Sheet get(int index) {
      return this.sheets.get(index);
   }

   public int size() {
      return this.sheets.size();
   }

   /**
    * Uses an exact, case-sensitive match. The first match wins among duplicate names, and -1 means
    * none matched.
    */
   public int indexOf(String name) {
      for(int i = 0; i < this.sheets.size(); ++i) {
         if (this.sheets.get(i).getName().equals(name)) {
            return i;
         }
      }

      return -1;
   }
}
