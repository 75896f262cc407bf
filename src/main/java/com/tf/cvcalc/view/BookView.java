package com.tf.cvcalc.view;

import com.tf.cvcalc.doc.Workbook;
import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The view of a workbook: the component showing a sheet, and a status line.
 */
public abstract class BookView extends JPanel {
   public interface StatusUpdater {
      void update();
   }

   private final Workbook book;

   protected BookView(Workbook book) {
      super(new BorderLayout());
      this.book = book;
   }

   public Workbook getBook() {
      return this.book;
   }

   public abstract JComponent getSheetView();

   public abstract PropertyChangeListener getChangeListener();

   public abstract StatusUpdater getStatusUpdater();
}
