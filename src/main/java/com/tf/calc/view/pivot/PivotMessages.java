/*
 * Shows the pivot overlap warning through CalcViewUtils, which prints the text to standard error
 * when there is no display.
 */
package com.tf.calc.view.pivot;

import com.tf.calc.view.util.CalcViewUtils;
import javax.swing.JOptionPane;

public final class PivotMessages {
   private PivotMessages() {
   }

   public static void showOverlapWarning() {
      CalcViewUtils.showMessage("ID_MSG_PIVOT_OVERLAP", JOptionPane.WARNING_MESSAGE);
   }
}
