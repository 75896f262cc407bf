/*
 * Displays one CalcSheet in a JTable through an inner model that reads the cells on demand, so the
 * table holds no copy of the data and a refresh simply re-reads the sheet. updateSheet moves the
 * view's listener from the old sheet to the new one. The sheet's change events then either update
 * a span of rows or, while drawing refresh is on, repaint the view. After the table paints,
 * paintComponent draws a frame over the cells that each shape's anchor covers.
 */
package com.tf.calc.view;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.Shape;
import com.tf.cvcalc.base.util.IntSpan;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.util.Cell;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the cells of one sheet in a table, with its shapes drawn as frames over their anchors.
 */
public class CalcSheetView extends JTable implements PropertyChangeListener {
   private CalcSheet sheet;
   private boolean drawingRefresh = true;
   /**
    * Sizes are the sheet's max row and column plus one, because those are zero-based indices; a
    * max row of 9 gives 10 rows.
    */
   private final AbstractTableModel model = new AbstractTableModel() {
      @Override
      public int getRowCount() {
         return CalcSheetView.this.sheet.getMaxRow() + 1;
      }

      @Override
      public int getColumnCount() {
         return CalcSheetView.this.sheet.getMaxColumn() + 1;
      }

      @Override
      public Object getValueAt(int row, int column) {
         Cell cell = CalcSheetView.this.sheet.getCell(row, column);
         // A missing cell shows as an empty table cell.
         return cell == null ? null : cell.getValue();
      }
   };

   public CalcSheetView(CalcSheet sheet) {
      // updateSheet must run before setModel, because the model's counts dereference sheet and
      // would fail on null.
      this.updateSheet(sheet);
      this.setModel(this.model);
      this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
   }

   public CalcSheet getSheet() {
      return this.sheet;
   }

   /**
    * Shows sheet, reloaded.
    */
   public void updateSheet(CalcSheet sheet) {
      // This detaches the view from the previous sheet so its events stop reaching this view; the
      // first call finds null.
      if (this.sheet != null) {
         this.sheet.removePropertyChangeListener(this);
      }

      this.sheet = sheet;
      sheet.addPropertyChangeListener(this);
      this.refresh();
   }

   public void refresh() {
      this.model.fireTableDataChanged();
   }

   public void setDrawingRefresh(boolean drawingRefresh) {
      this.drawingRefresh = drawingRefresh;
      if (drawingRefresh) {
         this.repaint();
      }
   }

   public void scrollTo(int row, int column) {
      this.scrollRectToVisible(this.getCellRect(row, column, true));
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {
      if ("rows".equals(event.getPropertyName())) {
         IntSpan rows = (IntSpan)event.getNewValue();
         // The end is clamped to the last row, because the span may reach past it; rows 3..100 on
         // a sheet with max row 20 update rows 3..20.
         this.model.fireTableRowsUpdated(rows.getStart(), Math.min(rows.getEnd(), this.sheet.getMaxRow()));
      } else if (this.drawingRefresh) {
         this.repaint();
      }
   }

   @Override
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      for(Shape shape : this.sheet.getShapes()) {
         CellRange anchor = shape.getAnchor();
         // The frame is the union of the first and last anchor cells' rectangles; anchor B2:C3
         // spans from B2's top-left corner to C3's bottom-right corner.
         Rectangle frame = this.getCellRect(anchor.getFirstRow(), anchor.getFirstColumn(), true).union(this.getCellRect(anchor.getLastRow(), anchor.getLastColumn(), true));
         // drawRect covers width plus one pixels, so one is subtracted to keep the frame inside
         // the union.
         g.drawRect(frame.x, frame.y, frame.width - 1, frame.height - 1);
      }
   }
}
