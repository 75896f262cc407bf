package com.tf.calc.view.action;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.view.undo.FormatUndo;
import com.tf.cvcalc.doc.Region;
import com.tf.cvcalc.doc.Selection;
import com.tf.cvcalc.doc.Workbook;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public final class RegionRuleActions {
   public static final UndoFactory undoFactory = new UndoFactory();

   private RegionRuleActions() {
   }

   /**
    * Makes the undo of a change to region rules before the change is made.
    */
   public static class UndoFactory {
      /**
       * Holds sheet's rule table; region is the area changed.
       */
      public FormatUndo createUndo(PropertyChangeListener listener, Workbook book, CalcSheet sheet, Selection selection, Region region) {
         return new FormatUndo(listener, sheet, selection, List.of(sheet));
      }

      /**
       * Holds the rule tables of every sheet of book.
       */
      public FormatUndo createSheetUndo(PropertyChangeListener listener, Workbook book, CalcSheet sheet, Selection selection) {
         List<CalcSheet> sheets = new ArrayList<>();
         for(int i = 0; i < book.getSheetTable().size(); ++i) {
            sheets.add((CalcSheet)book.getSheetTable().get(i));
         }

         return new FormatUndo(listener, sheet, selection, sheets);
      }
   }
}
