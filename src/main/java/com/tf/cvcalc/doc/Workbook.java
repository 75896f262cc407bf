/*
 * Owns the sheet table and a shared string list in which each distinct text holds one index.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public class Workbook {
   private final SheetTable sheetTable = new SheetTable();
   private final List<String> strings = new ArrayList<>();

   public SheetTable getSheetTable() {
      return this.sheetTable;
   }

   public String getString(int index) {
      return this.strings.get(index);
   }

   public int addString(String text) {
      // A linear search, so each add costs time in proportion to the list. A text already present
      // returns its old index, so adding "a" twice yields the same index both times.
      int index = this.strings.indexOf(text);
      if (index < 0) {
         this.strings.add(text);
         index = this.strings.size() - 1;
      }

      return index;
   }
}
