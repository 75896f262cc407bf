/*
 * Exercises cut-and-paste moves through CellPasteExample. Each case fills sheets of a
 * CalcWorkbook, marks a block with cut, and runs the paste in an ExecutionContext naming a target
 * sheet and selection. It then checks the moved cells, formats, attributes and attached objects.
 * Messages shown to the user are caught by redirecting System.err before each test and matched
 * against texts from the messages resource bundle. All moves share one UndoManager, so the undo
 * and redo cases replay the edits a paste recorded.
 */
package com.tf.calc.view.edit;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.calc.doc.CalcArrayFormula;
import com.tf.calc.doc.CalcRowAttributes;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.Shape;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.view.CalcBookView;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.Region;
import com.tf.cvcalc.doc.RegionRule;
import com.tf.cvcalc.doc.RegionRuleTable;
import com.tf.cvcalc.doc.RowInfo;
import com.tf.cvcalc.doc.Selection;
import com.tf.cvcalc.doc.util.Cell;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.undo.UndoManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Moves run as CellPasteExample runs them: a cut marked through PasteSupport, then the command.
 */
class CellPasteCommandTest {
   final CalcWorkbook book = new CalcWorkbook();
   final CalcSheet s1 = this.book.addSheet("Sheet1");
   final CalcSheet s2 = this.book.addSheet("Sheet2");
   /**
    * The view is built showing Sheet1; both sheets belong to book.
    */
   final CalcBookView view = new CalcBookView(this.book, this.s1);
   final UndoManager undo = new UndoManager();
   /**
    * Collects everything written to System.err; said reads it and then clears it.
    */
   final ByteArrayOutputStream err = new ByteArrayOutputStream();

   @BeforeEach
   void captureMessages() {
      // Autoflush makes each message land in err before said reads it.
      System.setErr(new PrintStream(this.err, true));
   }

   static CellRange r(int firstRow, int firstColumn, int lastRow, int lastColumn) {
      return new CellRange(firstRow, firstColumn, lastRow, lastColumn);
   }

   static CellRange at(int row, int column) {
      return r(row, column, row, column);
   }

   CellPasteCommand move(CalcSheet from, CellRange block, int mode, CalcSheet to, CellRange selection) {
      // Cuts block from the source sheet with the given mode, then pastes it at selection on the
      // target sheet. It returns the command so callers can inspect getUndoEdit.
      return CellPasteExample.paste(CellPasteExample.cut(this.view, from, block, mode), new ExecutionContext(this.view, to, selection), this.undo);
   }

   static Object value(CalcSheet sheet, int row, int column) {
      Cell cell = sheet.getCell(row, column);
      return cell == null ? null : cell.getValue();
   }

   static String formula(CalcSheet sheet, int row, int column) {
      return ((FormulaCell)sheet.getCell(row, column)).getFormula();
   }

   /**
    * Whether the message was shown since the last call.
    */
   boolean said(String key) {
      // Searches for the localized text of key, not the key itself, since the shown messages are
      // that text.
      boolean shown = this.err.toString().contains(ResourceBundle.getBundle("com.tf.calc.view.util.messages").getString(key));
      // Resetting makes each check see only the messages written since the previous check.
      this.err.reset();
      return shown;
   }

   @Test
   void movesBlockOnOneSheet() {
      this.s1.setCellValue(0, 0, 1.0, (short)5);
      this.s1.setCell(1, 1, new FormulaCell(this.s1, 1, 1, "A1+1", 2.0));
      this.s1.getOrCreateRowAttributes(1).setFormat((short)9);
      this.s1.getColumnInfos().put(new ColumnInfo(0, 0, 100, (short)0, (short)4));
      // Block A1:B2 goes to D6, an offset of 5 rows and 3 columns.
      this.move(this.s1, r(0, 0, 1, 1), 0, this.s1, at(5, 3));
      assertEquals(1.0, value(this.s1, 5, 3));
      assertEquals(5, this.s1.getCell(5, 3).getFormat());
      FormulaCell moved = (FormulaCell)this.s1.getCell(6, 4);
      // The formula A1+1 at B2 refers inside the block, so A1 becomes D6. The formula cell itself
      // lands at row 6, column 4 and keeps its value.
      assertEquals(List.of(this.s1, 6, 4, "D6+1", 2.0), List.of(moved.getSheet(), moved.getRow(), moved.getColumn(), moved.getFormula(), moved.getValue()));
      // The vacated A1 stays as a blank cell carrying column A's format 4 from its column info. B2
      // keeps row 2's format 9.
      assertTrue(this.s1.getCell(0, 0).isBlank());
      assertEquals(4, this.s1.getCell(0, 0).getFormat());
      assertEquals(9, this.s1.getCell(1, 1).getFormat());
      Selection selection = this.s1.getViewSettings().copySelection();
      // The selection becomes the pasted area D6:E7, with its top-left as the active cell.
      assertEquals(r(5, 3, 6, 4), selection.getRange(0));
      assertEquals(at(5, 3), selection.getActiveCell());
      // A completed move clears the marked cut source.
      assertNull(PasteSupport.getMarkedSource());
   }

   @Test
   void movesBlockToAnotherSheet() {
      this.s1.setCellValue(2, 2, "x", (short)3);
      this.s1.setCell(2, 3, new FormulaCell(this.s1, 2, 3, "C3", "x"));
      this.move(this.s1, r(2, 2, 2, 3), 0, this.s2, at(0, 0));
      assertEquals("x", value(this.s2, 0, 0));
      assertEquals(3, this.s2.getCell(0, 0).getFormat());
      FormulaCell moved = (FormulaCell)this.s2.getCell(0, 1);
      // C3 pointed into the block, so it becomes A1, written without a sheet because the formula
      // itself now lives on Sheet2.
      assertEquals(List.of(this.s2, 0, 1, "A1"), List.of(moved.getSheet(), moved.getRow(), moved.getColumn(), moved.getFormula()));
      // Here the source cells are gone entirely rather than left blank.
      assertNull(this.s1.getCell(2, 2));
      assertNull(this.s1.getCell(2, 3));
      assertEquals(r(0, 0, 0, 1), this.s2.getViewSettings().copySelection().getRange(0));
   }

   @Test
   void checksTheDestination() {
      this.s1.setCellValue(0, 0, 1.0, (short)0);
      this.s1.setCellValue(1, 1, 2.0, (short)0);
      this.s1.setCellValue(9, 4, 7.0, (short)0);
      // A 2x2 block pasted on a one-row, three-column selection is refused with that message. No
      // edit is recorded and A1 keeps its value.
      assertNull(this.move(this.s1, r(0, 0, 1, 1), 0, this.s1, r(8, 3, 8, 5)).getUndoEdit());
      assertTrue(this.said("ID_MSG_CANNOT_PASTE_ON_INVALID_SELECTION"));
      assertEquals(1.0, value(this.s1, 0, 0));
      // Pasting onto the block's own place records no edit and changes nothing.
      assertNull(this.move(this.s1, r(0, 0, 1, 1), 0, this.s1, r(0, 0, 1, 1)).getUndoEdit());
      assertEquals(1.0, value(this.s1, 0, 0));
      // A selection the size of the block is accepted, and B2's 2.0 lands at E5.
      this.move(this.s1, r(0, 0, 1, 1), 0, this.s1, r(3, 3, 4, 4));
      assertEquals(2.0, value(this.s1, 4, 4));
      // Whole rows 4..5 (mode 2) pasted at a cell off column A are refused.
      this.move(this.s1, r(3, 0, 4, 255), 2, this.s1, at(10, 2));
      assertTrue(this.said("ID_MSG_CANNOT_PASTE_ON_INVALID_SELECTION_FROM_CUT"));
      // Whole columns D:E (mode 4) pasted at a cell off row 1 are refused the same way.
      this.move(this.s1, r(0, 3, 65535, 4), 4, this.s1, at(1, 6));
      assertTrue(this.said("ID_MSG_CANNOT_PASTE_ON_INVALID_SELECTION_FROM_CUT"));
      // The whole sheet (mode 1) pasted at B1 instead of A1 is refused.
      this.move(this.s1, r(0, 0, 65535, 255), 1, this.s2, at(0, 1));
      assertTrue(this.said("ID_MSG_CANNOT_PASTE_ON_INVALID_SELECTION_FROM_CUT"));
      // None of the refused moves changed E5.
      assertEquals(2.0, value(this.s1, 4, 4));
   }

   @Test
   void movesWholeRowsWithTheirAttributesAndOutline() {
      this.s1.setOutlineEnabled(true);
      for(int row = 3; row <= 5; ++row) {
         this.s1.setCellValue(row, 1, row, (short)0);
      }

      CalcRowAttributes row = this.s1.getOrCreateRowAttributes(4);
      row.setHeight((short)500);
      row.setFormat((short)6);
      row.setOptions((short)2);
      // Builds the row outline from row 5's options; options 2 give outline level 2.
      this.s1.createRowOutline().updateRows(4, 4);
      // 0-based rows 3..5 move to 20..22, so row 4's attributes land on row 21.
      this.move(this.s1, r(3, 0, 5, 255), 2, this.s1, at(20, 0));
      assertEquals(List.of(3.0, 4.0, 5.0), List.of(value(this.s1, 20, 1), value(this.s1, 21, 1), value(this.s1, 22, 1)));
      RowInfo moved = this.s1.getRowAttributes(21);
      assertEquals(List.of(500, 6, 2), List.of((int)moved.getHeight(), (int)moved.getFormat(), (int)moved.getOptions()));
      RowInfo missing = this.s1.getRowAttributes(20);
      // A row without attributes of its own reports height 255, format 0 and options 0. So does
      // row 4 once its attributes have left.
      assertEquals(List.of(255, 0, 0), List.of((int)missing.getHeight(), (int)missing.getFormat(), (int)missing.getOptions()));
      RowInfo left = this.s1.getRowAttributes(4);
      assertEquals(List.of(255, 0, 0), List.of((int)left.getHeight(), (int)left.getFormat(), (int)left.getOptions()));
      // The outline level travels with the row and is cleared at the old place.
      assertEquals(List.of(2, 0), List.of(this.s1.getRowOutline().getLevel(21), this.s1.getRowOutline().getLevel(4)));
      assertNull(this.s1.getCell(4, 1));
   }

   @Test
   void movesWholeColumnsWithTheirAttributesAndOutline() {
      this.s1.setOutlineEnabled(true);
      // Columns B:C get width 900, options 1 (outline level 1) and format 8.
      this.s1.getColumnInfos().put(new ColumnInfo(1, 2, 900, (short)1, (short)8));
      this.s1.setCellValue(2, 1, 5.0, (short)0);
      this.s1.setCellValue(0, 5, 1.0, (short)0);
      this.s1.setCellValue(9, 6, 1.0, (short)0);
      // Columns B:C move to F:G, and their info is re-keyed at 5..6.
      this.move(this.s1, r(0, 1, 65535, 2), 4, this.s1, at(0, 5));
      ColumnInfo moved = this.s1.getColumnInfos().get(5);
      assertEquals(List.of(5, 6, 900, 8), List.of(moved.getFirstColumn(), moved.getLastColumn(), moved.getWidth(), (int)moved.getFormat()));
      assertEquals(5.0, value(this.s1, 2, 5));
      // The moved columns' empty cells overwrite the values at F1 and G10, leaving blank cells.
      assertTrue(this.s1.getCell(0, 5).isBlank());
      assertTrue(this.s1.getCell(9, 6).isBlank());
      // Column B's format reverts to 0 once its info has moved away.
      assertEquals(0, this.s1.getColumnFormat(1));
      assertNull(this.s1.getCell(2, 1));
      // Outline level 1 from the options arrives at column G, index 6.
      assertEquals(1, this.s1.getColumnOutline().getLevel(6));
   }

   @Test
   void movesWholeSheet() {
      this.s1.setOutlineEnabled(true);
      this.s2.setOutlineEnabled(true);
      // The test later expects 300 as Sheet2's default row height and 2 as the format left on
      // Sheet1's column D.
      this.s1.setSheetDefaults(new CalcSheet.Defaults((short)2, (short)300, (short)0));
      this.s1.getOrCreateRowAttributes(1).setOptions((short)1);
      this.s1.getColumnInfos().put(new ColumnInfo(3, 3, 700, (short)0, (short)5));
      this.s1.setCellValue(1, 3, 9.0, (short)0);
      this.s2.setCellValue(50, 50, 1.0, (short)0);
      // Moving the whole sheet replaces Sheet2's content, so its value at AY51 is gone.
      this.move(this.s1, r(0, 0, 65535, 255), 1, this.s2, at(0, 0));
      assertNull(this.s2.getCell(50, 50));
      assertEquals(9.0, value(this.s2, 1, 3));
      assertEquals(List.of(300, 1, 700), List.of((int)this.s2.getDefaultRowHeight(), (int)this.s2.getRowAttributes(1).getOptions(), this.s2.getColumnInfos().get(3).getWidth()));
      // Row 2's outline level 1 moves to Sheet2 and drops to 0 on Sheet1.
      assertEquals(List.of(1, 0), List.of(this.s2.getRowOutline().getLevel(1), this.s1.getRowOutline().getLevel(1)));
      assertTrue(this.s1.getCell(1, 3).isBlank());
      // Sheet1's column D, with its info gone, falls back to that sheet's default format.
      assertEquals(2, this.s1.getColumnFormat(3));
   }

   @Test
   void mergesMoveWithTheBlock() {
      this.s1.setCellValue(0, 0, 1.0, (short)0);
      this.s1.getMergedCells().addMerges(new CellRange[]{r(1, 0, 1, 1), r(4, 4, 5, 5), r(3, 3, 3, 4)});
      // Block A1:B3 goes to D4, an offset of 3 rows and 3 columns, so A2:B2 becomes D5:E5. D4:E4
      // and E5:F6 touch the destination D4:E6 and are removed with a warning, leaving one merge.
      this.move(this.s1, r(0, 0, 2, 1), 0, this.s1, at(3, 3));
      assertTrue(this.said("ID_MSG_SOME_MERGED_CELLS_WOULD_BE_UNMERGED"));
      assertEquals(1, this.s1.getMergedCells().size());
      assertEquals(r(4, 3, 4, 4), this.s1.getMergedCells().get(0));
      // Moving D4:E6 to A1 on Sheet2 carries D5:E5 to A2:B2.
      this.move(this.s1, r(3, 3, 5, 4), 0, this.s2, at(0, 0));
      assertEquals(0, this.s1.getMergedCells().size());
      assertEquals(r(1, 0, 1, 1), this.s2.getMergedCells().get(0));
   }

   /**
    * Registers an array formula over range and fills its first column with formula cells whose
    * values are their 0-based row numbers. Each value therefore shows which row a cell came from.
    */
   void putArray(CalcSheet sheet, CellRange range) {
      sheet.getArrayFormulas().add(new CalcArrayFormula(sheet, range, "A1:A2*2", null));
      for(int row = range.getFirstRow(); row <= range.getLastRow(); ++row) {
         sheet.setCell(row, range.getFirstColumn(), new FormulaCell(sheet, row, range.getFirstColumn(), "A1:A2*2", (double)row));
      }
   }

   @Test
   void arrayFormulasMoveWhole() {
      this.putArray(this.s1, r(2, 1, 3, 1));
      // A2:B4 holds the whole array B3:B4. Moving it up one row puts 2.0 at B2 and 3.0 at B3 and
      // leaves B4 empty.
      this.move(this.s1, r(1, 0, 3, 1), 0, this.s1, at(0, 0));
      assertEquals(List.of(2.0, 3.0), List.of(value(this.s1, 1, 1), value(this.s1, 2, 1)));
      assertNull(this.s1.getCell(3, 1));
      assertEquals(1, this.s1.getArrayFormulas().size());
      assertEquals(r(1, 1, 2, 1), this.s1.getArrayFormulas().get(0).getRange());
      // Moved on to Sheet2 at F6, the array B2:B3 becomes F6:F7.
      this.move(this.s1, r(1, 1, 2, 1), 0, this.s2, at(5, 5));
      assertEquals(r(5, 5, 6, 5), this.s2.getArrayFormulas().get(0).getRange());
      assertEquals(List.of(0, 3.0), List.of(this.s1.getArrayFormulas().size(), value(this.s2, 6, 5)));
      // A pivot table at K11 reads F6:F7.
      this.s2.getPivotTables().add(new PivotTable(this.s2, at(10, 10), r(5, 5, 6, 5)));
      // This paste sets undoable to false in the context. The array moves to D1:D2 on Sheet1, and
      // the pivot follows its data there, shifted by -5 rows and -2 columns from K11 to I6.
      CellPasteExample.paste(CellPasteExample.cut(this.view, this.s2, r(5, 5, 6, 5), 0), new ExecutionContext(this.view, this.s1, at(0, 3)).put("undoable", false), this.undo);
      assertEquals(List.of(r(0, 3, 1, 3), 3.0, "[D1:D2 at I6]"), List.of(this.s1.getArrayFormulas().get(0).getRange(), value(this.s1, 1, 3), pivots(this.s1)));
      assertNull(PasteSupport.getMarkedSource());
   }

   @Test
   void partOfAnArrayIsRefused() {
      this.putArray(this.s1, r(2, 1, 3, 1));
      this.putArray(this.s1, r(10, 1, 11, 1));
      // A1:C3 holds only B3 of the array B3:B4, so the move is refused.
      this.move(this.s1, r(0, 0, 2, 2), 0, this.s1, at(20, 0));
      assertTrue(this.said("ID_MSG_CANNOT_MODIFY_PART_OF_ARRAY"));
      // The whole array B3:B4 moved to B10 would cover part of the second array B11:B12, and is
      // refused too.
      this.move(this.s1, r(2, 1, 3, 1), 0, this.s1, at(9, 1));
      assertTrue(this.said("ID_MSG_CANNOT_MODIFY_PART_OF_ARRAY"));
      assertEquals(2.0, value(this.s1, 2, 1));
      assertEquals(2, this.s1.getArrayFormulas().size());
      // Refused moves also clear the marked source.
      assertNull(PasteSupport.getMarkedSource());
   }

   /**
    * Builds the cut arguments directly, flagged multiSheet, and names the source sheet in the
    * context instead of marking a cut.
    */
   CellPasteCommand moveOverSheets(CalcSheet from, CellRange block, CalcSheet to, CellRange selection) {
      CommandArgs args = new CommandArgs(this.view, to, new CellRange[]{block}, 0, 4);
      args.getOptions().put("multiSheet", Boolean.TRUE);
      return CellPasteExample.paste(args, new ExecutionContext(this.view, to, selection).put("sourceSheet", from), this.undo);
   }

   @Test
   void pastesOverSeveralSheets() {
      this.s1.setCellValue(0, 0, 1.0, (short)0);
      this.s2.getMergedCells().addMerges(new CellRange[]{r(5, 1, 5, 2)});
      // A1 pasted at C6 would land inside the merge B6:C6 without covering it. The paste is
      // refused and A1 keeps its value.
      this.moveOverSheets(this.s1, at(0, 0), this.s2, at(5, 2));
      assertTrue(this.said("ID_MSG_CANNOT_PASTE_TO_PARTIALLY_INTERSECTED_MERGE_CELLS_RANGE"));
      assertEquals(1.0, value(this.s1, 0, 0));
      this.s2.setCellValue(7, 7, 3.0, (short)0);
      // Over the occupied H8 the duplicate-cells confirmation is shown and the paste goes ahead:
      // H8 gets 1.0 and A1 is emptied.
      this.moveOverSheets(this.s1, at(0, 0), this.s2, at(7, 7));
      assertTrue(this.said("ID_MSG_CONFIRM_DUPLICATE_CELLS"));
      assertEquals(1.0, value(this.s2, 7, 7));
      assertNull(this.s1.getCell(0, 0));
   }

   @Test
   void notesInTheBlockMove() {
      this.s1.getNotes().add(new Note(at(0, 0), "moves"));
      this.s1.getNotes().add(new Note(at(5, 5), "overwritten"));
      this.s1.getNotes().add(new Note(at(9, 9), "stays"));
      // Block A1:B2 goes to E6 and covers F6, so the note at F6 is dropped. The note at A1 moves
      // to E6, and J10's note stays put.
      this.move(this.s1, r(0, 0, 1, 1), 0, this.s1, at(5, 4));
      assertEquals("[J10 stays, E6 moves]", notes(this.s1));
      // The single cell E6 moves to B2 on Sheet2, taking its note along.
      this.move(this.s1, at(5, 4), 0, this.s2, at(1, 1));
      assertEquals(List.of("[J10 stays]", "[B2 moves]"), List.of(notes(this.s1), notes(this.s2)));
   }

   static String notes(CalcSheet sheet) {
      // Lists every note of the sheet, in list order, as its range followed by its text.
      return sheet.getNotes().findInRange(r(0, 0, 65535, 255)).stream().map(note -> note.getRange() + " " + note.getText()).toList().toString();
   }

   @Test
   void pivotsWhoseDataMoveFollow() {
      // The two pivots read A1:A2 and B1:B2 and sit at F1 and G1.
      this.s1.getPivotTables().add(new PivotTable(this.s1, at(0, 5), r(0, 0, 1, 0)));
      this.s1.getPivotTables().add(new PivotTable(this.s1, at(0, 6), r(0, 1, 1, 1)));
      // Both source ranges lie in the block, so the pivots move to Sheet2. Their sources and
      // locations shift by 10 rows and 10 columns, F1 to P11 and G1 to Q11.
      this.move(this.s1, r(0, 0, 1, 1), 0, this.s2, at(10, 10));
      assertEquals(0, this.s1.getPivotTables().size());
      assertEquals("[K11:K12 at P11, L11:L12 at Q11]", pivots(this.s2));
      this.s2.getPivotTables().add(new PivotTable(this.s2, at(0, 0), r(20, 0, 21, 0)));
      // Moving A21, one cell of a pivot source A21:A22, to A31 is refused with the overlap
      // message.
      this.move(this.s2, at(20, 0), 0, this.s2, at(30, 0));
      assertTrue(this.said("ID_MSG_PIVOT_OVERLAP"));
      this.s2.setCellValue(25, 0, 1.0, (short)0);
      // Moving A26 onto A22, inside that source, is refused too, and A26 keeps its value.
      this.move(this.s2, at(25, 0), 0, this.s2, at(21, 0));
      assertTrue(this.said("ID_MSG_PIVOT_OVERLAP"));
      assertEquals(1.0, value(this.s2, 25, 0));
   }

   static String pivots(CalcSheet sheet) {
      // Sorted, so the text does not depend on the pivot list's order.
      return sheet.getPivotTables().getAll().stream().map(p -> p.getCache().getSource().getRange() + " at " + p.getLocation()).sorted().toList().toString();
   }

   @Test
   void shapesInsideTheBlockMove() {
      Shape inside = new Shape("inside", r(1, 1, 2, 2));
      Shape across = new Shape("across", r(2, 2, 4, 4));
      this.s1.getShapes().addAll(List.of(inside, across));
      // Only the shape wholly inside A1:C3 moves, by 10 rows; across is left where it is.
      this.move(this.s1, r(0, 0, 2, 2), 0, this.s1, at(10, 0));
      // The moved shape is now listed after the one that stayed.
      assertEquals(List.of(across, inside), this.s1.getShapes());
      assertEquals(List.of(r(11, 1, 12, 2), r(2, 2, 4, 4)), List.of(inside.getAnchor(), across.getAnchor()));
      this.move(this.s1, r(10, 0, 12, 2), 0, this.s2, at(0, 0));
      // On the move to Sheet2 the same Shape object leaves Sheet1's list and joins Sheet2's,
      // anchored back at B2:C3.
      assertEquals(List.of(List.of(across), List.of(inside)), List.of(this.s1.getShapes(), this.s2.getShapes()));
      assertEquals(r(1, 1, 2, 2), inside.getAnchor());
   }

   @Test
   void cellPropertiesAndAnchorsMove() {
      this.s1.getCellProperties().put(0, 0, "link");
      this.s1.getCellAnchors().put("total", at(1, 1));
      this.s1.getCellAnchors().put("away", at(9, 9));
      // Block A1:B2 goes to D4 on Sheet2, so the property at A1 lands at D4 and the anchor total
      // at B2 becomes E5. The anchor away lies outside the block and stays on Sheet1.
      this.move(this.s1, r(0, 0, 1, 1), 0, this.s2, at(3, 3));
      assertEquals(List.of("link", at(4, 4), at(9, 9)), List.of(this.s2.getCellProperties().get(3, 3), this.s2.getCellAnchors().get("total"), this.s1.getCellAnchors().get("away")));
      assertNull(this.s1.getCellProperties().get(0, 0));
      assertNull(this.s1.getCellAnchors().get("total"));
   }

   /**
    * A rule wholly in the block A1:D4 with a formula into it, and two rules on a region that
    * straddles its edge, along rows (1) and along columns (2).
    */
   void putRules(CalcSheet sheet) {
      RegionRuleTable table = sheet.getRegionRules();
      Region inside = new Region(0);
      inside.add(r(1, 1, 2, 2));
      Region straddling = new Region(0);
      straddling.add(r(2, 2, 5, 5));
      table.addRegion(inside);
      table.addRegion(straddling);
      // Rule on region 0, B2:C3. Its formula refers to B2, inside the block, and to Z1, outside
      // it.
      table.addRule(new RegionRule(table.nextId(), 0, (byte)0, "B2+Z1>0".getBytes(StandardCharsets.UTF_8)), false);
      // Region 1, C3:F6, straddles the block A1:D4, and two rules with directions 1 and 2 share
      // it.
      table.addRule(new RegionRule(table.nextId(), 1, (byte)1, null), false);
      table.addRule(new RegionRule(table.nextId(), 1, (byte)2, null), false);
   }

   /**
    * Gives one line per rule: its direction, its region's ranges and formula1 if present, in
    * region order and then rule order.
    */
   static List<String> rules(CalcSheet sheet) {
      List<String> found = new ArrayList<>();
      RegionRuleTable table = sheet.getRegionRules();
      for(int i = 0; i < table.getRegionCount(); ++i) {
         String ranges = "";
         for(int k = 0; k < table.getRegion(i).size(); ++k) {
            ranges += " " + table.getRegion(i).get(k);
         }

         for(Object rule : table.getRules(i)) {
            byte[] formula = ((RegionRule)rule).getFormula1();
            found.add(((RegionRule)rule).getDirection() + ranges + (formula == null ? "" : " " + new String(formula, StandardCharsets.UTF_8)));
         }
      }

      return found;
   }

   @Test
   void regionRulesFollowOnOneSheet() {
      this.putRules(this.s1);
      // A1:D4 moves to A11, 10 rows down.
      this.move(this.s1, r(0, 0, 3, 3), 0, this.s1, at(10, 0));
      // The inside rule moves to B12:C13, and its formula's B2 shifts while Z1 stays. The outer
      // parts of C3:F6, namely C5:F6 and E3:F4 as RegionUtils.subtract splits them, stay, and
      // C3:D4 moves to C13:D14. The direction 1 rule ends up on two regions; the direction 2 rule
      // ends up on one region holding all three ranges.
      assertEquals(List.of("0 B12:C13 B12+Z1>0", "1 C5:F6 E3:F4", "1 C13:D14", "2 C5:F6 E3:F4 C13:D14"), rules(this.s1));
   }

   @Test
   void regionRulesFollowToAnotherSheet() {
      this.putRules(this.s1);
      List<String> before = rules(this.s1);
      this.move(this.s1, r(0, 0, 3, 3), 0, this.s2, at(10, 0));
      assertEquals(List.of("0 B2:C3 B2+Z1>0", "1 C5:F6 E3:F4", "2 C5:F6 E3:F4"), rules(this.s1));
      // On Sheet2 the formula's Z1 still points to Sheet1, so it gains the Sheet1! prefix, since a
      // sheet is written only when it differs from the formula's own.
      assertEquals(List.of("0 B12:C13 B12+Sheet1!Z1>0", "1 C13:D14", "2 C13:D14"), rules(this.s2));
      // A single undo restores Sheet1's rules and leaves Sheet2 with none.
      this.undo.undo();
      assertEquals(List.of(before, List.of()), List.of(rules(this.s1), rules(this.s2)));
   }

   @Test
   void formulasFollowOnOneSheet() {
      this.s1.setCellValue(0, 0, 1.0, (short)0);
      String[] texts = {"A1*2", "SUM(A1:A3)", "Z9+1", "SUM(A1:A5)"};
      for(int row = 0; row < texts.length; ++row) {
         this.s1.setCell(row, 2, new FormulaCell(this.s1, row, 2, texts[row], 0.0));
      }

      // A1:A3 moves to E1. References lying wholly in the block shift 4 columns, while Z9
      // (outside) and A1:A5 (only partly inside) stay as they were.
      this.move(this.s1, r(0, 0, 2, 0), 0, this.s1, at(0, 4));
      assertEquals(List.of("E1*2", "SUM(E1:E3)", "Z9+1", "SUM(A1:A5)"), List.of(formula(this.s1, 0, 2), formula(this.s1, 1, 2), formula(this.s1, 2, 2), formula(this.s1, 3, 2)));
   }

   @Test
   void formulasFollowToAnotherSheet() {
      CalcSheet s3 = this.book.addSheet("Sheet3");
      this.s1.setCellValue(0, 0, 1.0, (short)0);
      this.s1.setCell(0, 1, new FormulaCell(this.s1, 0, 1, "A1+Z1", 1.0));
      this.s1.setCell(0, 2, new FormulaCell(this.s1, 0, 2, "A1", 1.0));
      s3.setCell(0, 0, new FormulaCell(s3, 0, 0, "Sheet1!A1", 1.0));
      // A1:B1 moves to D5 on Sheet2.
      this.move(this.s1, r(0, 0, 0, 1), 0, this.s2, at(4, 3));
      // Formulas left behind on Sheet1 and Sheet3 now point to Sheet2!D5. The moved B1 formula,
      // now at E5 on Sheet2, writes D5 without a prefix and Z1 as Sheet1!Z1.
      assertEquals(List.of("Sheet2!D5", "Sheet2!D5", "D5+Sheet1!Z1"), List.of(formula(this.s1, 0, 2), formula(s3, 0, 0), formula(this.s2, 4, 4)));
   }

   @Test
   void aCopySendsNoEvent() {
      this.s1.setCellValue(0, 0, 1.0, (short)0);
      this.s1.setCell(0, 2, new FormulaCell(this.s1, 0, 2, "A1", 1.0));
      // With copy set to true, A1's value lands at F6, yet C1 still reads A1, whereas a move
      // rewrites such a reference.
      CellPasteExample.paste(CellPasteExample.cut(this.view, this.s1, at(0, 0), 0), new ExecutionContext(this.view, this.s1, at(5, 5)).put("copy", true), this.undo);
      assertEquals(1.0, value(this.s1, 5, 5));
      assertEquals("A1", formula(this.s1, 0, 2));
   }

   @Test
   void undoAndRedoAMoveAcrossSheets() {
      CalcSheet s3 = this.book.addSheet("Sheet3");
      this.s1.setCellValue(0, 0, 1.0, (short)4);
      this.s1.getOrCreateRowAttributes(0).setHeight((short)400);
      this.s1.setCell(1, 0, new FormulaCell(this.s1, 1, 0, "A1", 1.0));
      s3.setCell(0, 0, new FormulaCell(s3, 0, 0, "Sheet1!A1", 1.0));
      this.s1.getMergedCells().addMerges(new CellRange[]{r(0, 1, 0, 2)});
      this.putArray(this.s1, r(2, 0, 3, 0));
      this.s1.getNotes().add(new Note(at(0, 0), "note"));
      this.s1.getPivotTables().add(new PivotTable(this.s1, at(9, 9), r(0, 0, 1, 0)));
      this.s1.getShapes().add(new Shape("shape", at(1, 1)));
      this.s2.setCellValue(6, 1, 5.0, (short)0);
      this.putRules(this.s1);
      // Snapshot of every checked part before the move.
      String before = this.state();
      // A1:D4 goes to A6 on Sheet2, over the value at B7.
      this.move(this.s1, r(0, 0, 3, 3), 0, this.s2, at(5, 0));
      String after = this.state();
      assertNotEquals(before, after);
      this.undo.undo();
      // Undo must restore everything, including the overwritten B7 and the formula on Sheet3.
      assertEquals(before, this.state());
      // After undo the cut is marked again.
      assertNotNull(PasteSupport.getMarkedSource());
      // Redo and then a second undo must reproduce the same snapshots, so the recorded edit can be
      // replayed.
      this.undo.redo();
      assertEquals(after, this.state());
      this.undo.undo();
      assertEquals(before, this.state());
   }

   String state() {
      // Starts from CellPasteExample.describe. For each sheet it then adds the first merge if any,
      // the array ranges, notes, pivots, rules, shape anchors and the height of row 1.
      String text = CellPasteExample.describe(this.book);
      for(CalcSheet sheet : List.of(this.s1, this.s2)) {
         // getIntersecting over the whole sheet returns null when the sheet has no merge; only the
         // first merge is recorded.
         text += sheet.getMergedCells().getIntersecting(r(0, 0, 65535, 255)) == null ? "" : sheet.getMergedCells().get(0);
         text += sheet.getArrayFormulas().toList().stream().map(array -> ((CalcArrayFormula)array).getRange()).toList() + notes(sheet) + pivots(sheet) + rules(sheet);
         text += sheet.getShapes().stream().map(shape -> shape.getAnchor()).toList() + " " + (sheet.getRowAttributes(0) == null ? 0 : sheet.getRowAttributes(0).getHeight()) + "\n";
      }

      return text;
   }
}
