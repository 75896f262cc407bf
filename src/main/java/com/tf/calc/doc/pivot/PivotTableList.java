/*
 * Ordered list of pivot tables backed by an ArrayList. remove drops the first entry equal to its
 * argument, and getAll returns the live list, so changes made through it show here.
 */
package com.tf.calc.doc.pivot;

import java.util.ArrayList;
import java.util.List;

public class PivotTableList {
   private final List<PivotTable> pivots = new ArrayList<>();

   public int size() {
      return this.pivots.size();
   }

   public PivotTable get(int index) {
      return this.pivots.get(index);
   }

   public void add(PivotTable pivot) {
      this.pivots.add(pivot);
   }

   public void remove(PivotTable pivot) {
      this.pivots.remove(pivot);
   }

   public List<PivotTable> getAll() {
      return this.pivots;
   }
}
