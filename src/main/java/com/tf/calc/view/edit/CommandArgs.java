package com.tf.calc.view.edit;

import com.tf.calc.ctrl.edit.CellBuffer;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.view.BookView;
import java.util.HashMap;
import java.util.Map;

/**
 * What a cut hands to the paste: the view and sheet it was made in, its ranges (the source range
 * first), the paste mode (0 cells, 1 a whole sheet, 2 and 3 whole rows, 4 and 5 whole columns),
 * the action type (0, 1, or 4 for a paste over several sheets), options and the cell buffer.
 */
public class CommandArgs {
   private final BookView bookView;
   private final Sheet sheet;
   private final CellRange[] ranges;
   private final int pasteMode;
   private final int actionType;
   private final Map<String, Object> options = new HashMap<>();
   private CellBuffer cellBuffer;

   public CommandArgs(BookView bookView, Sheet sheet, CellRange[] ranges, int pasteMode, int actionType) {
      this.bookView = bookView;
      this.sheet = sheet;
      this.ranges = ranges;
      this.pasteMode = pasteMode;
      this.actionType = actionType;
   }

   public BookView getBookView() {
      return this.bookView;
   }

   public Sheet getSheet() {
      return this.sheet;
   }

   public CellRange[] getRanges() {
      return this.ranges;
   }

   public int getPasteMode() {
      return this.pasteMode;
   }

   public int getActionType() {
      return this.actionType;
   }

   public Map<String, Object> getOptions() {
      return this.options;
   }

   public CellBuffer getCellBuffer() {
      return this.cellBuffer;
   }

   public void setCellBuffer(CellBuffer cellBuffer) {
      this.cellBuffer = cellBuffer;
   }
}
