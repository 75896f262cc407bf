/*
 * Keeps a nonzero outline level per row or column index, read from the sheet's row attributes or
 * column infos by updateRows or updateColumns. Levels change only when those methods are called.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.RowInfo;
import java.util.TreeMap;

/**
 * The outline levels of a sheet's rows, or of its columns, that a view draws as groups.
 */
public class Outline {
   private final CalcSheet sheet;
   /**
    * Only nonzero levels are stored; an index with no entry has level 0.
    */
   private final TreeMap<Integer, Integer> levels = new TreeMap<>();

   public Outline(CalcSheet sheet) {
      this.sheet = sheet;
   }

   public void updateRows(int first, int last) {
      for(int i = first; i <= last; ++i) {
         RowInfo row = this.sheet.getRowAttributes(i);
         // A row without attributes counts as level 0, which removes any stored level for it.
         this.setLevel(i, row == null ? 0 : row.getOutlineLevel());
      }
   }

   public void updateColumns(int first, int last) {
      for(int i = first; i <= last; ++i) {
         ColumnInfo column = this.sheet.getColumnInfos().get(i);
         this.setLevel(i, column == null ? 0 : column.getOutlineLevel());
      }
   }

   private void setLevel(int index, int level) {
      // Removing zero levels keeps the map to grouped indexes only, and getLevel still returns 0
      // for them.
      if (level == 0) {
         this.levels.remove(index);
      } else {
         this.levels.put(index, level);
      }
   }

   public int getLevel(int index) {
      return this.levels.getOrDefault(index, 0);
   }
}
