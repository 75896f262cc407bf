package com.tf.calc.view;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.formula.calculation.CutPasteInfo;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.util.Cell;
import com.tf.cvcalc.view.BookView;
import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * The book view of a CalcWorkbook: a CalcSheetView and a status line with the active cell. It
 * listens to the document's changes: after a cut and paste the workbook's formulas follow the
 * moved cells.
 */
public class CalcBookView extends BookView implements PropertyChangeListener {
   private final CalcSheetView sheetView;
   private final JLabel status = new JLabel(" ");

   public CalcBookView(CalcWorkbook book, CalcSheet sheet) {
      super(book);
      this.sheetView = new CalcSheetView(sheet);
      this.add(new JScrollPane(this.sheetView), BorderLayout.CENTER);
      this.add(this.status, BorderLayout.SOUTH);
   }

   @Override
   public JComponent getSheetView() {
      return this.sheetView;
   }

   @Override
   public PropertyChangeListener getChangeListener() {
      return this;
   }

   @Override
   public StatusUpdater getStatusUpdater() {
      return this::updateStatus;
   }

   private void updateStatus() {
      CalcSheet sheet = this.sheetView.getSheet();
      CellRange active = sheet.getViewSettings().copySelection().getActiveCell();
      Cell cell = sheet.getCell(active.getFirstRow(), active.getFirstColumn());
      this.status.setText(active + (cell == null || cell.isBlank() ? "" : " " + cell.getValue()));
   }

   /**
    * While false, changes of the drawing layer are not repainted; true repaints.
    */
   public void setDrawingRefresh(boolean refresh) {
      this.sheetView.setDrawingRefresh(refresh);
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {
      if ("cellDataCutPasted".equals(event.getPropertyName())) {
         ((CalcWorkbook)this.getBook()).getFormulaTracker().followMove((CutPasteInfo)event.getNewValue());
      }

      this.sheetView.refresh();
   }
}
