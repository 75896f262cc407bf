/*
 * The shapes drawn on a sheet; copy gives a separate list with copied anchors, and refresh asks
 * the sheet's views to repaint.
 */
package com.tf.calc.doc;

import java.util.ArrayList;
import java.util.List;

public class Drawings {
   private final List<Shape> shapes = new ArrayList<>();

   public List<Shape> getShapes() {
      return this.shapes;
   }

   public Drawings copy() {
      Drawings copy = new Drawings();
      for(Shape shape : this.shapes) {
         // Each shape is rebuilt with its own copied anchor so the copy's shapes do not share
         // anchors with this one.
         copy.shapes.add(new Shape(shape.getName(), shape.getAnchor().copy()));
      }

      return copy;
   }

   /**
    * Tells the views showing sheet to repaint this layer.
    */
   public void refresh(CalcSheet sheet) {
      sheet.fireChange("drawings", this);
   }
}
