/*
 * A named drawing placed on a sheet over the cell range given as its anchor.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;

public class Shape {
   private final String name;
   private final CellRange anchor;

   public Shape(String name, CellRange anchor) {
      this.name = name;
      this.anchor = anchor;
   }

   public String getName() {
      return this.name;
   }

   public CellRange getAnchor() {
      return this.anchor;
   }
}
