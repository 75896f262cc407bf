package com.tf.calc.view.edit;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.Shape;
import com.tf.cvcalc.doc.CellRange;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

/**
 * Shapes of a sheet's drawing layer, taken to be moved: those of a cut range remember its
 * top-left cell as their origin.
 */
public class SheetSnapshot {
   private final CalcSheet sheet;
   private final List<Shape> shapes;
   private int originRow;
   private int originColumn;
   private boolean active = true;

   public SheetSnapshot(CalcSheet sheet, List<Shape> shapes) {
      this.sheet = sheet;
      this.shapes = shapes;
   }

   /**
    * The shapes anchored inside range (wholly, or where they meet it), with range's top-left as
    * origin.
    */
   public SheetSnapshot cut(JComponent view, CellRange range, boolean wholly) {
      List<Shape> inside = new ArrayList<>();
      for(Shape shape : this.shapes) {
         if (wholly ? range.contains(shape.getAnchor()) : range.intersects(shape.getAnchor())) {
            inside.add(shape);
         }
      }

      SheetSnapshot snapshot = new SheetSnapshot(this.sheet, inside);
      snapshot.originRow = range.getFirstRow();
      snapshot.originColumn = range.getFirstColumn();
      return snapshot;
   }

   public SheetSnapshot duplicate() {
      SheetSnapshot snapshot = new SheetSnapshot(this.sheet, new ArrayList<>(this.shapes));
      snapshot.originRow = this.originRow;
      snapshot.originColumn = this.originColumn;
      return snapshot;
   }

   /**
    * Shifts the shapes so that the origin lands at row, column, or by row and column when
    * relative.
    */
   public void moveTo(JComponent view, int row, int column, boolean relative) {
      int rows = relative ? row : row - this.originRow;
      int columns = relative ? column : column - this.originColumn;
      for(Shape shape : this.shapes) {
         shape.getAnchor().offset(rows, columns);
      }

      this.originRow += rows;
      this.originColumn += columns;
      view.repaint();
   }

   public void insert(SheetSnapshot snapshot, JComponent view) {
      this.sheet.getShapes().addAll(snapshot.shapes);
      view.repaint();
   }

   /**
    * Takes one occurrence of each of snapshot's shapes off this snapshot's sheet.
    */
   public void restore(SheetSnapshot snapshot) {
      for(Shape shape : snapshot.shapes) {
         this.sheet.getShapes().remove(shape);
      }
   }

   public void setActive(boolean active) {
      this.active = active;
   }
}
