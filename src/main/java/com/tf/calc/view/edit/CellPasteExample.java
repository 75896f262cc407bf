package com.tf.calc.view.edit;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.view.CalcBookView;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.util.Cell;
import com.tf.cvcalc.view.BookView;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * The start: builds a small workbook and its view, moves a block of cells on Sheet1, then to
 * Sheet2, undoes the last move, and prints the used cells after each step.
 */
public class CellPasteExample {
   public static void main(String[] args) {
      CalcWorkbook book = new CalcWorkbook();
      CalcSheet sheet1 = book.addSheet("Sheet1");
      book.addSheet("Sheet2");
      CalcBookView view = new CalcBookView(book, sheet1);
      sheet1.setCellValue(0, 0, 10.0, (short)0);
      sheet1.setCellValue(1, 0, 32.0, (short)7);
      sheet1.setCellValue(0, 1, "total", (short)0);
      sheet1.setCell(1, 1, new FormulaCell(sheet1, 1, 1, "SUM(A1:A2)", 42.0));
      sheet1.setCell(4, 4, new FormulaCell(sheet1, 4, 4, "B2*2", 84.0));
      UndoManager undo = new UndoManager();
      print(book, "Before");
      paste(cut(view, sheet1, new CellRange(0, 0, 1, 1), 0), new ExecutionContext(view, sheet1, new CellRange(9, 2, 9, 2)), undo);
      print(book, "A1:B2 moved to C10");
      paste(cut(view, sheet1, new CellRange(9, 2, 10, 3), 0), new ExecutionContext(view, book.getSheetTable().get(1), new CellRange(2, 0, 2, 0)), undo);
      print(book, "C10:D11 moved to Sheet2!A3");
      undo.undo();
      print(book, "The last move undone");
   }

   /**
    * Cuts block: the args handed to the paste, marked as the cut source.
    */
   public static CommandArgs cut(BookView view, CalcSheet sheet, CellRange block, int pasteMode) {
      CommandArgs args = new CommandArgs(view, sheet, new CellRange[]{block}, pasteMode, 0);
      PasteSupport.markSource(args);
      return args;
   }

   /**
    * Runs the move and keeps its ended undo edit, if any, in undo.
    */
   public static CellPasteCommand paste(CommandArgs args, ExecutionContext context, UndoManager undo) {
      CellPasteCommand command = new CellPasteCommand(args);
      command.execute(context);
      CompoundEdit edit = command.getUndoEdit();
      if (edit != null) {
         edit.end();
         undo.addEdit(edit);
      }

      return command;
   }

   private static void print(CalcWorkbook book, String title) {
      System.out.print(title + ":\n" + describe(book));
   }

   /**
    * A line for each used cell of the book: its address, value, formula and format.
    */
   public static String describe(CalcWorkbook book) {
      StringBuilder text = new StringBuilder();
      for(int i = 0; i < book.getSheetTable().size(); ++i) {
         CalcSheet sheet = (CalcSheet)book.getSheetTable().get(i);
         for(int r = sheet.getFirstRow(); r <= sheet.getLastRow(); ++r) {
            for(int c = 0; c <= sheet.getMaxColumn(); ++c) {
               Cell cell = sheet.getCell(r, c);
               if (cell != null) {
                  String formula = cell instanceof FormulaCell ? " =" + ((FormulaCell)cell).getFormula() : "";
                  text.append("  " + sheet.getName() + "!" + new CellRange(r, c, r, c) + " " + cell.getValue() + formula + " format " + cell.getFormat() + "\n");
               }
            }
         }
      }

      return text.toString();
   }
}
