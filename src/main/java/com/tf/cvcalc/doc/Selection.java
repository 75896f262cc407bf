/*
 * Tracks a sheet reference, the selected ranges and the active cell. select and setRange store
 * copies, so later changes to a caller's range leave the selection alone. getRange and
 * getActiveCell, however, return the held objects themselves.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public class Selection {
   private int sheetRef;
   private final List<CellRange> ranges = new ArrayList<>();
   /**
    * Starts at A1.
    */
   private CellRange activeCell = new CellRange(0, 0, 0, 0);

   /**
    * Holds no range until select runs, so getRange(0) throws on a fresh instance.
    */
   public Selection() {
   }

   public Selection(int sheetRef, CellRange range) {
      this.sheetRef = sheetRef;
      this.select(range);
   }

   public Selection copy() {
      Selection copy = new Selection();
      copy.sheetRef = this.sheetRef;
      for(CellRange range : this.ranges) {
         copy.ranges.add(range.copy());
      }

      copy.activeCell = this.activeCell.copy();
      return copy;
   }

   public void setSheetRef(int sheetRef) {
      this.sheetRef = sheetRef;
   }

   public void select(CellRange range) {
      // Replaces every held range with one copy of range.
      this.ranges.clear();
      this.ranges.add(range.copy());
   }

   public void setRange(int index, CellRange range) {
      this.ranges.set(index, range.copy());
   }

   public CellRange getRange(int index) {
      return this.ranges.get(index);
   }

   public void setActiveCell(int row, int column) {
      this.activeCell = new CellRange(row, column, row, column);
   }

   public CellRange getActiveCell() {
      return this.activeCell;
   }
}
