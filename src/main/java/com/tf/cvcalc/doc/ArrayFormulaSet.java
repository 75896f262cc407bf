/*
 * Ordered list of array formulas with filters that each return a new set: getIntersecting keeps
 * the formulas whose range touches the given range, and getContained keeps those wholly inside it.
 * copy and the filters share the ArrayFormulaInfo objects themselves, so only the list is new.
 * removeAll and contains match entries by equals.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public class ArrayFormulaSet {
   private final List<ArrayFormulaInfo> formulas = new ArrayList<>();

   /**
    * Shallow copy: adding to or removing from either set leaves the other unchanged, but both hold
    * the same entry objects.
    */
   public ArrayFormulaSet copy() {
      ArrayFormulaSet copy = new ArrayFormulaSet();
      copy.formulas.addAll(this.formulas);
      return copy;
   }

   public ArrayFormulaSet getIntersecting(CellRange range) {
      ArrayFormulaSet set = new ArrayFormulaSet();
      for(ArrayFormulaInfo info : this.formulas) {
         if (info.getRange().intersects(range)) {
            set.add(info);
         }
      }

      return set;
   }

   public ArrayFormulaSet getContained(CellRange range) {
      ArrayFormulaSet set = new ArrayFormulaSet();
      for(ArrayFormulaInfo info : this.formulas) {
         if (range.contains(info.getRange())) {
            set.add(info);
         }
      }

      return set;
   }

   public int size() {
      return this.formulas.size();
   }

   public ArrayFormulaInfo get(int index) {
      return this.formulas.get(index);
   }

   public boolean contains(ArrayFormulaInfo info) {
      return this.formulas.contains(info);
   }

   /**
    * Raw List copy of the entries; changing it leaves this set untouched.
    */
   public List toList() {
      return new ArrayList<>(this.formulas);
   }

   public void add(ArrayFormulaInfo info) {
      this.formulas.add(info);
   }

   public void removeAll(ArrayFormulaSet set) {
      this.formulas.removeAll(set.formulas);
   }

   /**
    * Removes the array whose top-left cell is row, column; one that merely covers it stays.
    */
   public void removeAt(int row, int column) {
      // Every entry anchored at that cell is removed, duplicates included; removeAt(1, 1) removes
      // one starting at row 1, column 1 and keeps one starting at row 0 that covers it.
      this.formulas.removeIf(info -> info.getRange().getFirstRow() == row && info.getRange().getFirstColumn() == column);
   }
}
