/*
 * Wraps JOptionPane with texts looked up by key in one resource bundle. Each method checks for a
 * headless environment first, so callers need no display test of their own.
 */
package com.tf.calc.view.util;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.view.CalcSheetView;
import com.tf.cvcalc.doc.CellRange;
import java.awt.GraphicsEnvironment;
import java.util.ResourceBundle;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Dialogs with texts from messages.properties, and scrolling of a sheet view. Without a display
 * the dialogs print their text to standard error, and a confirmation answers yes (0).
 */
public final class CalcViewUtils {
   /**
    * The bundle loads when the class initialises; if it is absent, getBundle throws
    * MissingResourceException, and a missing key throws the same from getString.
    */
   private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.tf.calc.view.util.messages");

   private CalcViewUtils() {
   }

   public static int confirm(String key, int optionType) {
      if (GraphicsEnvironment.isHeadless()) {
         System.err.println(MESSAGES.getString(key));
         return JOptionPane.YES_OPTION;
      }

      // The title comes from key ID_TITLE, and the result is the dialog's answer, such as
      // NO_OPTION or CLOSED_OPTION.
      return JOptionPane.showConfirmDialog(null, MESSAGES.getString(key), MESSAGES.getString("ID_TITLE"), optionType);
   }

   public static void showMessage(String key, int messageType) {
      if (GraphicsEnvironment.isHeadless()) {
         System.err.println(MESSAGES.getString(key));
      } else {
         JOptionPane.showMessageDialog(null, MESSAGES.getString(key), MESSAGES.getString("ID_TITLE"), messageType);
      }
   }

   public static void scrollToCell(JComponent sheetView, CalcSheet sheet, CellRange activeCell) {
      CalcSheetView view = (CalcSheetView)sheetView;
      // Nothing happens unless the view currently shows this sheet; a component that is not a
      // CalcSheetView fails the cast above.
      if (view.getSheet() == sheet) {
         view.scrollTo(activeCell.getFirstRow(), activeCell.getFirstColumn());
      }
   }
}
