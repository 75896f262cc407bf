/*
 * Moves a block of cells from a source sheet range to a destination chosen by the selection, as
 * the paste half of a cut. execute runs canPaste, which calls loadArgs and then the destination,
 * merge and pivot checks. Next, initEditor builds or reuses the CellBuffer, createUndoEdit
 * prepares the undo edit, and pasteCells checks array formulas and empties the source cells.
 * applyPasteMode then writes from the buffer into the target, and finishPaste refreshes the views.
 * pasteRange, pasteRow, pasteColumn, rowCount and columnCount are shared state that the copy
 * methods read, so they are set before any copy runs. Merges, notes, pivots, region rules and
 * drawings follow the cells, and several steps record what they changed in the CutPasteUndoEdit
 * when one exists.
 */
package com.tf.calc.view.edit;

import com.tf.calc.ctrl.edit.CellBuffer;
import com.tf.calc.ctrl.edit.SheetCellBuffer;
import com.tf.calc.doc.CalcArrayFormula;
import com.tf.calc.doc.CalcRowAttributes;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.CellFormatter;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.FormulaReference;
import com.tf.calc.doc.Outline;
import com.tf.calc.doc.formula.calculation.CutPasteInfo;
import com.tf.calc.doc.pivot.PivotTable;
import com.tf.calc.doc.pivot.PivotTableList;
import com.tf.calc.view.CalcBookView;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.action.RegionRuleActions;
import com.tf.calc.view.pivot.PivotMessages;
import com.tf.calc.view.undo.CutPasteUndoEdit;
import com.tf.calc.view.undo.FormatUndo;
import com.tf.calc.view.util.CalcViewUtils;
import com.tf.common.debug.DebugLog;
import com.tf.common.debug.LogCategory;
import com.tf.cvcalc.base.CalcPropertyChangeEvent;
import com.tf.cvcalc.base.util.IntSpan;
import com.tf.cvcalc.base.util.ValueTypes;
import com.tf.cvcalc.doc.ArrayFormulaInfo;
import com.tf.cvcalc.doc.ArrayFormulaSet;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnInfoTable;
import com.tf.cvcalc.doc.MergedCellList;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.NoteList;
import com.tf.cvcalc.doc.Region;
import com.tf.cvcalc.doc.RegionRule;
import com.tf.cvcalc.doc.RegionRuleTable;
import com.tf.cvcalc.doc.RowAttributes;
import com.tf.cvcalc.doc.RowInfo;
import com.tf.cvcalc.doc.Selection;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetRefs;
import com.tf.cvcalc.doc.SheetTable;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.formula.FormulaTranslator;
import com.tf.cvcalc.doc.util.Cell;
import com.tf.cvcalc.doc.util.CellFormatOptions;
import com.tf.cvcalc.doc.util.RegionUtils;
import com.tf.cvcalc.view.BookView;
import com.tf.cvcalc.view.edit.UndoableCommand;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.undo.CompoundEdit;

/**
 * Implements UndoableCommand: getUndoEdit hands back the CutPasteUndoEdit only after pasteCells
 * reported that cells were pasted.
 */
public class CellPasteCommand extends EditCommand implements UndoableCommand {
   /**
    * The view named by the command arguments. recordUndoEdits builds region-rule undo data only
    * when this is the same object as bookView, and createUndoEdit changes actionType 1 to 0 when
    * the two differ.
    */
   protected BookView activeView;
   /**
    * Sheet the cells are cut from. For a multi-sheet paste, execute replaces it with the context's
    * source sheet after the checks and before the buffer is built.
    */
   protected CalcSheet sourceSheet;
   /**
    * Only the first range of the command arguments is used as the source.
    */
   protected CellRange sourceRange;
   /**
    * Holds the cells that the copy methods read. It comes from the arguments unless multiSheet is
    * set, and otherwise initEditor builds it. copyAllCells reads it by offsets 0 to rowCount-1 and
    * 0 to columnCount-1.
    */
   protected CellBuffer cellEditor;
   /**
    * Chooses the branch in applyPasteMode. 1 rebuilds the target sheet layout, 2 and 3 copy rows,
    * 4 and 5 copy columns, and any other value copies the cells one by one.
    */
   protected int pasteMode;
   /**
    * The value 4 sends prepareDestination to checkMultiSheetTarget instead of unmergeOverlap. The
    * value is also passed into the CutPasteUndoEdit.
    */
   protected int actionType;
   /**
    * Size of the buffer, set in initEditor. The copy loops run from 0 to rowCount-1 and from 0 to
    * columnCount-1, and copyCellData sizes columnsFill from columnCount.
    */
   protected int rowCount;
   protected int columnCount;
   /**
    * The view taken from the execution context, which shows the target sheet. Its change listener,
    * sheet view and status updater receive the refreshes in finishPaste.
    */
   protected BookView bookView;
   protected CalcSheet targetSheet;
   /**
    * Built in loadArgs and applied to targetSheet only in finishPaste.
    */
   protected Selection selection;
   protected CellRange selectedRange;
   /**
    * Destination cells that the copy loops skip. When it is null, isExcludedCell, isExcludedRow
    * and isExcludedColumn all report false.
    */
   protected CellRange excludedRange;
   /**
    * Destination block with the source's size, set by prepareDestination. When the selection
    * already matches the source size, it is the same object as selectedRange.
    */
   protected CellRange pasteRange;
   /**
    * Top-left of the selection. Whenever prepareDestination returns true, this equals pasteRange's
    * top-left, because every resize branch keeps the selection's first row and column.
    */
   protected int pasteRow;
   protected int pasteColumn;
   /**
    * Read from the context. A silent paste skips the confirmations in unmergeCells and
    * checkMultiSheetTarget, the same-range refusal and array formula checks in pasteCells, the
    * cell property clearing, copyExtras and updateSheetViews.
    */
   protected boolean silent;
   /**
    * True for a copy context. moveNotes then leaves every note where it is.
    */
   private boolean skipDrawings;
   /**
    * Starts true and is replaced by pasteCells' result. A false value makes getUndoEdit return
    * null and makes updateArrayFlag store the buffer back into the arguments.
    */
   protected boolean cellsPasted = true;
   /**
    * Created only when the context is undoable. Every step that records into it checks it for null
    * first.
    */
   protected CutPasteUndoEdit undoEdit;
   /**
    * Merges that partly cross pasteRange, found by the destination checks and passed to the undo
    * edit.
    */
   protected CellRange[] mergedRanges;
   /**
    * Merges unmerged because they overlap the part of the source that lies inside pasteRange. They
    * are passed to the undo edit.
    */
   private CellRange[] unmergedRanges;
   /**
    * Set when an array formula check refuses the paste, or by updateArrayFlag. onFinish then
    * clears the marked source held by PasteSupport.
    */
   private boolean arrayBlocked = false;
   /**
    * Set when the arguments carry a multiSheet option. The buffer then comes from initEditor, and
    * execute swaps in the context's source sheet.
    */
   protected boolean multiSheet;
   /**
    * Set by copyColumnAttributes and copyRowAttributes once a copied or overwritten row or column
    * has an outline level above 0. While it stays false, the decoration methods leave outlines
    * alone unless ignoreChange is true.
    */
   private boolean columnsChanged;
   private boolean rowsChanged;

   @Override
   protected void onFinish() {
      // When a paste was refused over array formulas, or updateArrayFlag set the flag, the marked
      // cut source in PasteSupport is cleared.
      if (this.arrayBlocked) {
         PasteSupport.clearMarkedSource();
      }

   }

   /**
    * Reads the source, mode and action type from the arguments. The destination comes later, from
    * the execution context, in loadArgs.
    */
   public CellPasteCommand(CommandArgs args) {
      this.args = args;
      this.activeView = args.getBookView();
      this.sourceSheet = (CalcSheet)args.getSheet();
      this.sourceRange = args.getRanges()[0];
      this.pasteMode = args.getPasteMode();
      this.actionType = args.getActionType();
      // Any non-null value under multiSheet turns the mode on, and the buffer in the arguments is
      // then not taken.
      if (args.getOptions().get("multiSheet") != null) {
         this.multiSheet = true;
      } else {
         this.cellEditor = args.getCellBuffer();
      }

   }

   /**
    * execute calls this after the multi-sheet source swap and before pasteCells clears the source
    * cells. The copy methods then read cell values from this buffer rather than from the source
    * sheet.
    */
   protected void initEditor() {
      // A buffer handed in through the arguments is reused as it is.
      if (this.cellEditor == null) {
         this.cellEditor = new SheetCellBuffer(this.sourceSheet, this.sourceRange, false);
      }

      // rowCount and columnCount size every later copy loop and the columnsFill array in
      // copyCellData.
      this.rowCount = this.cellEditor.getRowCount();
      this.columnCount = this.cellEditor.getColumnCount();
   }

   /**
    * Builds a SheetCellBuffer over the command's sourceSheet and sourceRange fields.
    */
   protected CellBuffer createEditor(Sheet sheet, CellRange range) {
      return new SheetCellBuffer(this.sourceSheet, this.sourceRange);
   }

   /**
    * Null ranges return true without asking. Unless silent, any answer other than yes cancels before
    * anything is unmerged.
    */
   protected boolean unmergeCells(CalcSheet sheet, CellRange[] ranges) {
      if (ranges != null) {
         if (!this.silent && CalcViewUtils.confirm("ID_MSG_SOME_MERGED_CELLS_WOULD_BE_UNMERGED", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
         }

         // A single CellFormatOptions, set with the same values that pasteCells uses, is applied
         // to each range in turn.
         CellFormatOptions unmerger = new CellFormatOptions(sheet);
         unmerger.set(false, 0, false, (byte)0, false, 0, true, false, false, false, false, false, false, (short)0);

         for(int i = 0; i < ranges.length; ++i) {
            sheet.getCellFormatter().apply(ranges[i], unmerger);
         }
      }

      return true;
   }

   /**
    * Sizes pasteRange from the selection and the source, selects it, then checks merges. Example:
    * a source of 3 rows and 2 columns at rows 2-4, with a single selected cell at row 10, column
    * 5, gives pasteRange rows 10-12 and columns 5-6.
    */
   protected boolean prepareDestination() {
      boolean selectionInvalid = false;
      // When the selection has the source's size, pasteRange shares the selectedRange object, and
      // no resize or emptiness check runs.
      if (this.selectedRange.getRowCount() == this.sourceRange.getRowCount() && this.selectedRange.getColumnCount() == this.sourceRange.getColumnCount()) {
         this.pasteRange = this.selectedRange;
      } else {
         this.pasteRange = this.selectedRange.copy();
         // A whole-sheet source can land only when the selection starts at row 0, column 0.
         // pasteRange then covers the whole target sheet.
         if (this.sourceRange.isWholeSheet(this.targetSheet)) {
            if (this.selectedRange.getFirstRow() == 0 && this.selectedRange.getFirstColumn() == 0) {
               this.pasteRange.setRows(0, this.targetSheet.getMaxRow());
               this.pasteRange.setColumns(0, this.targetSheet.getMaxColumn());
            } else {
               selectionInvalid = true;
            }
         } else if (this.sourceRange.isWholeColumns(this.targetSheet)) {
            if (this.selectedRange.getFirstRow() == 0) {
               this.pasteRange.setRows(0, this.targetSheet.getMaxRow());
               this.pasteRange.setColumns(this.selectedRange.getFirstColumn(), this.selectedRange.getFirstColumn() + this.sourceRange.getColumnCount() - 1);
            } else {
               selectionInvalid = true;
            }
         } else if (this.sourceRange.isWholeRows(this.targetSheet)) {
            if (this.selectedRange.getFirstColumn() == 0) {
               this.pasteRange.setRows(this.selectedRange.getFirstRow(), this.selectedRange.getFirstRow() + this.sourceRange.getRowCount() - 1);
               this.pasteRange.setColumns(0, this.targetSheet.getMaxColumn());
            } else {
               selectionInvalid = true;
            }
         } else {
            // A plain block keeps the source's height and width, measured from the selection's
            // top-left cell.
            this.pasteRange.setRows(this.selectedRange.getFirstRow(), this.selectedRange.getFirstRow() + this.sourceRange.getRowCount() - 1);
            this.pasteRange.setColumns(this.selectedRange.getFirstColumn(), this.selectedRange.getFirstColumn() + this.sourceRange.getColumnCount() - 1);
         }

         if (selectionInvalid) {
            CalcViewUtils.showMessage("ID_MSG_CANNOT_PASTE_ON_INVALID_SELECTION_FROM_CUT", JOptionPane.WARNING_MESSAGE);
            return false;
         }

         // A multi-cell selection whose size differs from the source is refused when isRangeEmpty,
         // given pasteRange and selectedRange, reports content. A single selected cell skips this
         // check.
         if (!this.selectedRange.isSingleCell() && !this.targetSheet.isRangeEmpty(this.pasteRange, this.selectedRange)) {
            CalcViewUtils.showMessage("ID_MSG_CANNOT_PASTE_ON_INVALID_SELECTION", JOptionPane.WARNING_MESSAGE);
            return false;
         }
      }

      // A pasteRange that runs past the sheet's last row or column is not selected, but the merge
      // checks below still run.
      if (!this.pasteRange.exceedsRows(this.targetSheet) && !this.pasteRange.exceedsColumns(this.targetSheet)) {
         this.selectPasteRange(this.pasteRange);
      }

      if (!selectionInvalid) {
         // Action type 4 uses the multi-sheet rules, which refuse partly crossed merges. Any other
         // type offers to unmerge them instead.
         return this.actionType == 4 ? this.checkMultiSheetTarget() : this.unmergeOverlap();
      } else {
         return false;
      }
   }

   /**
    * A silent paste skips every check and returns true. Merges that partially cross pasteRange
    * refuse the paste outright instead of offering to unmerge. An answer of no cancels.
    */
   private boolean checkMultiSheetTarget() {
      if (!this.silent) {
         if (this.targetSheet.getMergedCells().hasMerges(this.pasteRange)) {
            // merge is taken before the partial-intersection test and is used further down for the
            // merges that cover the source's overlap.
            MergedCellList merge = this.targetSheet.getMergedCells().getMergesIn(this.pasteRange);
            this.mergedRanges = this.targetSheet.getMergedCells().getPartiallyIntersected(this.pasteRange);
            if (this.mergedRanges != null) {
               CalcViewUtils.showMessage("ID_MSG_CANNOT_PASTE_TO_PARTIALLY_INTERSECTED_MERGE_CELLS_RANGE", JOptionPane.WARNING_MESSAGE);
               return false;
            }

            CellRange sourceCopyRange = null;
            // sourceCopyRange is the part of pasteRange that the source itself occupies. It stays
            // null when the two don't overlap, and it is passed to isRangeEmpty alongside
            // pasteRange.
            if (this.sourceRange.intersects(this.pasteRange)) {
               sourceCopyRange = new CellRange();
               sourceCopyRange.setIntersection(this.sourceRange, this.pasteRange);
            }

            // Only a return value equal to NO_OPTION cancels. Any other value lets the paste
            // continue.
            if (!this.targetSheet.isRangeEmpty(this.pasteRange, sourceCopyRange) && CalcViewUtils.confirm("ID_MSG_CONFIRM_DUPLICATE_CELLS", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
               return false;
            }

            // Merges overlapping the shared part of the source and pasteRange are unmerged, and
            // unmergeCells asks first because this block runs only when the paste is not silent.
            if (this.sourceRange.intersects(this.pasteRange)) {
               CellRange pastedSourceRange = new CellRange();
               pastedSourceRange.setIntersection(this.sourceRange, this.pasteRange);
               if (merge.intersects(pastedSourceRange)) {
                  this.unmergedRanges = merge.getIntersecting(pastedSourceRange);
                  if (!this.unmergeCells(this.targetSheet, this.unmergedRanges)) {
                     return false;
                  }
               }
            }
         } else {
            // With no merges in pasteRange, only the duplicate-cells question remains. Cancelling
            // it also moves the selection back to the source range and its top-left cell.
            CellRange range = new CellRange();
            range.setIntersection(this.pasteRange, this.sourceRange);
            if (!this.targetSheet.isRangeEmpty(this.pasteRange, range) && CalcViewUtils.confirm("ID_MSG_CONFIRM_DUPLICATE_CELLS", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
               this.selection.setRange(0, this.sourceRange);
               this.selection.setActiveCell(this.sourceRange.getFirstRow(), this.sourceRange.getFirstColumn());
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Runs its unmerge steps even for a silent paste, where unmergeCells skips the question. Merges
    * that partly cross pasteRange are unmerged first, then merges over the part of the source
    * inside pasteRange. A refusal at either step cancels the paste.
    */
   private boolean unmergeOverlap() {
      MergedCellList merge;
      if (this.targetSheet.getMergedCells().hasMerges(this.pasteRange)) {
         merge = this.targetSheet.getMergedCells().getMergesIn(this.pasteRange);
         if (merge.size() > 0) {
            if (merge.hasPartialIntersection(this.pasteRange)) {
               this.mergedRanges = merge.getPartiallyIntersected(this.pasteRange);
               if (!this.unmergeCells(this.targetSheet, this.mergedRanges)) {
                  return false;
               }
            }

            if (this.sourceRange.intersects(this.pasteRange)) {
               CellRange pastedSourceRange = new CellRange();
               pastedSourceRange.setIntersection(this.sourceRange, this.pasteRange);
               if (merge.intersects(pastedSourceRange)) {
                  this.unmergedRanges = merge.getIntersecting(pastedSourceRange);
                  if (!this.unmergeCells(this.targetSheet, this.unmergedRanges)) {
                     return false;
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * Checks array formulas, unmerges the destination, moves cell anchors, drops array formulas
    * inside pasteRange and empties the source cells. Every false return happens before this method
    * changes any sheet.
    */
   protected boolean pasteCells() {
      // Pasting a range onto itself on the same sheet does nothing and shows nothing. cellsPasted
      // then becomes false.
      if (!this.silent && this.sourceSheet == this.targetSheet && this.sourceRange.equals(this.pasteRange)) {
         return false;
      } else {
         MergedCellList merge;
         int i;
         if (!this.silent) {
            // The paste is refused when fewer source array formulas lie wholly inside the source
            // than touch it. Example: if 3 formulas touch the source but only 2 are contained, 2
            // is not 3, and the paste is refused.
            ArrayFormulaSet sourceFormulas = this.sourceSheet.getArrayFormulas().getIntersecting(this.sourceRange);
            ArrayFormulaSet sourceArea = sourceFormulas.getContained(this.sourceRange);
            if (sourceArea.size() != sourceFormulas.size()) {
               this.arrayBlocked = true;
               CalcViewUtils.showMessage("ID_MSG_CANNOT_MODIFY_PART_OF_ARRAY", JOptionPane.WARNING_MESSAGE);
               return false;
            }

            // On the target, a formula that crosses pasteRange's border is allowed only on the
            // same sheet. Even then, every formula touching pasteRange must be one of the source's
            // contained formulas, which copyCell moves with the cut.
            ArrayFormulaSet targetArea = this.targetSheet.getArrayFormulas().getIntersecting(this.pasteRange);
            ArrayFormulaSet inArea = targetArea.getContained(this.pasteRange);
            if (inArea.size() != targetArea.size()) {
               if (this.targetSheet == this.sourceSheet) {
                  boolean allInside = true;

                  for(i = 0; i < targetArea.size(); ++i) {
                     if (!sourceArea.contains(targetArea.get(i))) {
                        allInside = false;
                        break;
                     }
                  }

                  if (!allInside) {
                     this.arrayBlocked = true;
                     CalcViewUtils.showMessage("ID_MSG_CANNOT_MODIFY_PART_OF_ARRAY", JOptionPane.WARNING_MESSAGE);
                     return false;
                  }
               } else {
                  this.arrayBlocked = true;
                  CalcViewUtils.showMessage("ID_MSG_CANNOT_MODIFY_PART_OF_ARRAY", JOptionPane.WARNING_MESSAGE);
                  return false;
               }
            }

            // The source's contained array formulas are given to the undo edit before they are
            // moved.
            if (sourceArea.size() > 0 && this.undoEdit != null) {
               this.undoEdit.setUndoList(sourceArea.toList());
            }
         }

         // Every merge that findMerges returns for pasteRange is unmerged here, silent or not,
         // with the same options as unmergeCells.
         merge = this.targetSheet.getMergedCells().findMerges(this.pasteRange);
         CellFormatter formatter = this.targetSheet.getCellFormatter();
         if (merge != null && merge.size() > 0) {
            CellFormatOptions unmerger = new CellFormatOptions(this.targetSheet);
            unmerger.set(false, 0, false, (byte)0, false, 0, true, false, false, false, false, false, false, (short)0);

            for(i = 0; i < merge.size(); ++i) {
               formatter.apply(merge.get(i), unmerger);
            }
         }

         // Cell anchors move from source to destination before any cell content changes.
         this.targetSheet.getCellAnchors().moveRange(this.sourceSheet, this.sourceRange, this.targetSheet, this.pasteRange);
         ArrayFormulaSet targetSet = this.targetSheet.getArrayFormulas();
         // Array formulas lying wholly inside pasteRange are removed before copyCell adds the
         // pasted ones.
         ArrayFormulaSet target = targetSet.getContained(this.pasteRange);

         targetSet.removeAll(target);

         // copyCellData runs last and empties the source cells. applyPasteMode later writes the
         // values to the target from the buffer.
         this.copyCellData();
         return true;
      }
   }

   /**
    * Clears the cut cells on the source sheet, keeps formats on them, and resets row or column
    * formats when whole rows or columns were cut. Rows are limited to the sheet's first and last
    * rows: a whole-column source spanning row 0 to the maximum, on a sheet whose rows run 3 to 20,
    * walks only rows 3 to 20.
    */
   protected void copyCellData() {
      int startRow = this.sourceRange.getFirstRow();
      int endRow = this.sourceRange.getLastRow();
      int startCol = this.sourceRange.getFirstColumn();
      int endCol = this.sourceRange.getLastColumn();
      int sourceSheetStartRow = Math.max(startRow, this.sourceSheet.getFirstRow());
      int sourceSheetEndRow = Math.min(endRow, this.sourceSheet.getLastRow());
      // Whole sheet resets both rows and columns. Whole rows alone resets rows, and whole columns
      // alone resets columns. A plain block resets neither.
      if (this.sourceRange.isWholeSheet(this.sourceSheet)) {
         this.resetRowFormat(sourceSheetStartRow, sourceSheetEndRow);
         IntSpan columns = new IntSpan(startCol, endCol);
         this.resetColumnFormat(columns);
      } else if (this.sourceRange.isWholeRows(this.sourceSheet) && !this.sourceRange.isWholeColumns(this.sourceSheet)) {
         this.resetRowFormat(sourceSheetStartRow, sourceSheetEndRow);
      } else if (!this.sourceRange.isWholeRows(this.sourceSheet) && this.sourceRange.isWholeColumns(this.sourceSheet)) {
         IntSpan columns = new IntSpan(startCol, endCol);
         this.resetColumnFormat(columns);
      }

      // columnsFill[k] holds the column format of source column startCol + k, read before any cell
      // in the loop below changes.
      short[] columnsFill = new short[this.columnCount];
      int i = 0;

      int sourceCol;
      for(sourceCol = startCol; sourceCol <= endCol; ++sourceCol) {
         columnsFill[i] = this.sourceSheet.getColumnFormat(sourceCol);
         ++i;
      }

      // Cut cells keep only their row format, or else their column format.
      for(i = sourceSheetStartRow; i <= sourceSheetEndRow; ++i) {
         short sourceFormat = this.sourceSheet.getRowFormat(i);

         int columnOffset;
         for(sourceCol = startCol; sourceCol <= endCol; ++sourceCol) {
            columnOffset = sourceCol - startCol;
            // Excluded cells keep their content and format.
            if (!this.isExcludedCell(i, sourceCol)) {
               Cell t = this.sourceSheet.getCell(i, sourceCol);
               if (t != null && !t.isBlank()) {
                  // Example: a row format of 0 and a column format of 7 leave the emptied cell
                  // with format 7. A row format of 4 is used whatever the column format is.
                  if (sourceFormat != 0) {
                     t.applyFormat(this.sourceSheet.getWorkbook(), 3, sourceFormat, false);
                     this.sourceSheet.setCell(i, sourceCol, null);
                     this.sourceSheet.setCellFormat(i, sourceCol, sourceFormat);
                  } else {
                     t.applyFormat(this.sourceSheet.getWorkbook(), 3, columnsFill[columnOffset], false);
                     this.sourceSheet.setCell(i, sourceCol, null);
                     this.sourceSheet.setCellFormat(i, sourceCol, columnsFill[columnOffset]);
                  }
               }
            }
         }
      }

      // Cell properties in the source range are cleared, with excludedRange passed along, only for
      // a non-silent paste.
      if (!this.silent) {
         this.sourceSheet.getCellProperties().clear(this.sourceRange, this.excludedRange, this.sourceSheet);
      }

   }

   /**
    * pasteRow and pasteColumn hold the destination's top-left, taken from the selection. The
    * copy methods add buffer offsets to them. The new Selection reaches the sheet only in
    * finishPaste. A copy context sets skipDrawings, so notes stay where they are.
    */
   protected void loadArgs(ExecutionContext context) {
      this.bookView = (BookView)context.get("bookView");
      this.targetSheet = (CalcSheet)context.get("sheet");
      // Only the first of the context's ranges is used as the selection.
      this.selectedRange = ((CellRange[])context.get("ranges"))[0];
      this.silent = context.isSilent();
      this.skipDrawings = context.isCopy();
      this.pasteRow = this.selectedRange.getFirstRow();
      this.pasteColumn = this.selectedRange.getFirstColumn();
      this.selection = new Selection();
      this.selection.setSheetRef(SheetRefs.of(this.targetSheet));
      this.selection.select(this.selectedRange);
   }

   /**
    * Walks the buffer from its bottom-right cell to its top-left. For an array formula, only its
    * top-left cell writes anything, and that cell writes the whole block.
    */
   protected void copyAllCells() {
      for(int i = this.rowCount - 1; i >= 0; --i) {
         for(int j = this.columnCount - 1; j >= 0; --j) {
            int row = this.pasteRow + i;
            int col = this.pasteColumn + j;
            // The exclusion test uses destination coordinates, which are the buffer offset plus
            // pasteRow and pasteColumn.
            if (!this.isExcludedCell(row, col)) {
               this.copyCell(i, j);
            }
         }
      }

   }

   /**
    * Writes the buffer cell at offsets row and col to pasteRow + row, pasteColumn + col. A plain
    * formula is cloned and re-pointed at the target, and an array formula is written whole from
    * its top-left cell. Other cells go through setCellValue with the cell's own format, or with
    * the buffer's format when the cell is null or blank.
    */
   protected void copyCell(int row, int col) {
      int targetRow = this.pasteRow + row;
      int targetCol = this.pasteColumn + col;
      if (!this.isExcludedCell(targetRow, targetCol)) {
         Cell sourceCell = this.cellEditor.getCell(row, col);
         FormulaCell oldCell;
         int destRow;
         if (sourceCell != null && sourceCell.isFormula()) {
            oldCell = (FormulaCell)sourceCell;
            // sourceRc is non-null when the buffer cell belongs to an array formula. Cells of that
            // block other than its top-left write nothing here.
            ArrayFormulaInfo sourceRc = this.cellEditor.getArrayFormula(row, col);
            if (sourceRc == null) {
               oldCell = (FormulaCell)oldCell.clone();
               oldCell.setSheet(this.targetSheet);
               oldCell.setRow(targetRow);
               oldCell.setColumn(targetCol);
               this.targetSheet.setCell(targetRow, targetCol, oldCell);
            } else if (sourceRc.getRange().getFirstRow() == this.cellEditor.getSourceRow(row) && sourceRc.getRange().getFirstColumn() == this.cellEditor.getSourceColumn(col)) {
               // Only the top-left cell of an array formula copies the whole block.
               CellRange destRange = sourceRc.getRange().copy();
               // The block keeps its offset from the buffer's first cell. Example: a buffer first
               // row of 5, array rows 7-8 and pasteRow 20 give destination rows 22-23. Columns
               // shift the same way.
               destRange.moveTo(this.pasteRow + (sourceRc.getRange().getFirstRow() - this.cellEditor.getFirstRow()), this.pasteColumn + (sourceRc.getRange().getFirstColumn() - this.cellEditor.getFirstColumn()));
               // The array formula is registered on the target with the formula and value read
               // from the buffer.
               this.targetSheet.getArrayFormulas().add(new CalcArrayFormula(this.targetSheet, destRange, sourceRc.getFormula(), sourceRc.getValue()));
               // The source array formula is removed at the row and column stored in the buffer's
               // cell, not at the destination position.
               this.sourceSheet.getArrayFormulas().removeAt(oldCell.getRow(), oldCell.getColumn());
               int bufferRow = row;

               int bufferColumn;
               FormulaCell newCell;
               // The loops walk the destination block while bufferRow and bufferColumn track the
               // matching buffer cell, starting at row and col. Every cell of the block must be a
               // FormulaCell in the buffer, or the cast fails.
               for(destRow = destRange.getFirstRow(); destRow <= destRange.getLastRow(); ++bufferRow) {
                  bufferColumn = col;

                  for(int destCol = destRange.getFirstColumn(); destCol <= destRange.getLastColumn(); ++bufferColumn) {
                     newCell = (FormulaCell)this.cellEditor.getCell(bufferRow, bufferColumn).clone();
                     newCell.setSheet(this.targetSheet);
                     newCell.setRow(destRow);
                     newCell.setColumn(destCol);
                     this.targetSheet.setCell(destRow, destCol, newCell);
                     ++destCol;
                  }

                  ++destRow;
               }
            }
         } else if (sourceCell != null && !sourceCell.isBlank()) {
            // Values keep the source cell's own format.
            this.setCellValue(targetRow, targetCol, sourceCell, sourceCell.getFormat());
         } else {
            // An empty or missing buffer cell still carries its format to the target and clears
            // any value there.
            this.setCellValue(targetRow, targetCol, null, this.cellEditor.getCellFormat(row, col));
         }
      }

   }

   /**
    * Writes the buffer into the target according to the mode. It then runs the shared steps in a
    * fixed order: merges, extras, region-rule undo, drawings, notes and pivots. Only mode 1 passes
    * true to the decoration methods, which resets the target outlines before updating them.
    */
   protected void applyPasteMode() {
      switch(this.pasteMode) {
      case 1:
         // Mode 1 takes the source's view selection, widens it to the whole target sheet and sets
         // it as the target's pane selection. The layout is rebuilt after that.
         Selection targetSelection = this.sourceSheet.getViewSettings().copySelection();
         targetSelection.select(new CellRange(0, 0, this.targetSheet.getMaxRow(), this.targetSheet.getMaxColumn()));
         this.targetSheet.setPaneSelection(targetSelection);
         this.targetSheet.setSheetDefaults(this.cellEditor.getSheetDefaults());
         this.copyLayout();
         this.copyFilteredCells();
         this.applyRowDecorations(true);
         this.applyColumnDecorations(true);
         break;
      case 2:
      case 3:
         this.copyRows();
         // Rows mode writes row attributes first, then the cells in each row's column span.
         this.copyVisibleRows();
         this.applyRowDecorations(false);
         break;
      case 4:
      case 5:
         this.copyColumns();
         // Columns mode writes column attributes, then clears the target columns around the
         // buffer's data rows and copies those rows in between.
         this.clearDestinationCells();
         this.applyColumnDecorations(false);
         break;
      default:
         // Plain cell mode copies every cell and changes no row or column attributes.
         this.copyAllCells();
      }

      this.updateMergeRegions();
      this.copyExtras();
      this.recordUndoEdits();
      this.updateSheetViews();
      this.moveNotes();
      this.movePivots();
   }

   /**
    * Moves each pivot table whose cache source range lies wholly in the cut range. The shift is
    * the distance from the source's top-left to pasteRange's top-left. Example: a source at row 2,
    * column 1 and a pasteRange at row 10, column 4 shift a pivot located at rows 20-30 by 8 rows
    * and 3 columns. A pivot that would stay on the same sheet at the same place is left alone.
    */
   private void movePivots() {
      PivotTableList pivotTables = this.sourceSheet.getPivotTables();
      int count = pivotTables.size();

      // Backwards, since each moved pivot leaves this list.
      for(int i = count - 1; i >= 0; --i) {
         PivotTable pivot = pivotTables.get(i);
         CellRange range = pivot.getCache().getSource().getRange();
         if (this.sourceRange.contains(range)) {
            int rowOffset = this.pasteRange.getFirstRow() - this.sourceRange.getFirstRow();
            int columnOffset = this.pasteRange.getFirstColumn() - this.sourceRange.getFirstColumn();
            if (this.sourceSheet != this.targetSheet || rowOffset != 0 || columnOffset != 0) {
               CellRange newPos = pivot.getLocation().copy();
               newPos.offset(rowOffset, columnOffset);
               this.sourceSheet.getPivotTables().remove(pivot);
               // A copy of the pivot goes onto the target, and the PivotMoveEdit receives both the
               // copy and the original.
               PivotTable newPivot = pivot.copy();
               newPivot.moveTo(this.targetSheet, newPos);
               this.targetSheet.getPivotTables().add(newPivot);
               if (this.undoEdit != null) {
                  this.undoEdit.addEdit(new PivotMoveEdit(this, newPivot, pivot));
               }
            }
         }
      }

   }

   /**
    * Does nothing for a copy context. Target notes lying wholly inside pasteRange are removed.
    * Source notes wholly inside the cut range are then cloned, shifted by the
    * source-to-destination offset and added to the target. The undo lists are taken before either
    * change.
    */
   private void moveNotes() {
      if (!this.skipDrawings) {
         NoteList sourceNotes = this.sourceSheet.getNotes();
         NoteList targetNotes = this.targetSheet.getNotes();
         if (this.undoEdit != null) {
            this.undoEdit.setSourceList(sourceNotes.findInRange(this.sourceRange));
            this.undoEdit.setTargetList(targetNotes.findInRange(this.pasteRange));
         }

         int i;
         // Both loops run backwards because they remove entries by index from the list they are
         // walking.
         for(i = targetNotes.size() - 1; i >= 0; --i) {
            if (this.pasteRange.contains(targetNotes.get(i).getRange())) {
               targetNotes.remove(i);
            }
         }

         for(i = sourceNotes.size() - 1; i >= 0; --i) {
            Note sourceNote = sourceNotes.get(i);
            CellRange cellNoteRange = sourceNote.getRange().copy();
            if (this.sourceRange.contains(cellNoteRange)) {
               Note targetNote = (Note)sourceNote.clone();
               sourceNotes.remove(i);
               cellNoteRange.offset(this.pasteRange.getFirstRow() - this.sourceRange.getFirstRow(), this.pasteRange.getFirstColumn() - this.sourceRange.getFirstColumn());
               targetNote.setRange(cellNoteRange);
               targetNotes.add(targetNote);
            }
         }
      }

   }

   /**
    * Runs only when the buffer holds merges. Across sheets, the source merges in the cut range are
    * removed and the buffer's merges are added at pasteRange's top-left. On one sheet, the merges
    * are moved there in place.
    */
   protected void updateMergeRegions() {
      if (this.cellEditor.getMergeCount() > 0) {
         if (this.sourceSheet != this.targetSheet) {
            this.sourceSheet.getMergedCells().removeMerges(this.sourceRange);
            this.targetSheet.getMergedCells().addMerges(this.cellEditor.getMergesAt(this.pasteRange.getFirstRow(), this.pasteRange.getFirstColumn()));
         } else {
            this.targetSheet.getMergedCells().moveMerges(this.sourceRange, this.pasteRange.getFirstRow(), this.pasteRange.getFirstColumn());
         }
      }

   }

   protected void copyExtras() {
      if (!this.silent) {
         // Passes the paste position, the flag false and excludedRange to the buffer's
         // pasteExtras.
         this.cellEditor.pasteExtras(this.sourceSheet, this.targetSheet, this.pasteRow, this.pasteColumn, false, this.excludedRange);
      }

   }

   /**
    * Rebuilds region rules for the moved cells and records them in undoEdit. It is skipped when
    * there is no undo edit or when the source view is not the target view.
    */
   protected void recordUndoEdits() {
      if (this.undoEdit == null) {
         return;
      }
      if (this.activeView != this.bookView) {
         return;
      }

      if (this.sourceSheet != this.targetSheet) {
         this.buildCrossSheetUndo();
      } else {
         this.buildSameSheetUndo();
      }

   }

   /**
    * Splits the sheet's region rules around the move. A region wholly inside the cut range gets
    * copies of its rules on a region shifted by the paste offset. A region only partly inside is
    * split into a part that stays and a part that moves. Original rules go into the undo list and
    * new copies into the redo list, and the redo rules are added to the table at the end.
    */
   private void buildSameSheetUndo() {
      RegionRuleTable tbl = this.sourceSheet.getRegionRules();
      List undos = new ArrayList();
      List redos = new ArrayList();
      // Both regions use the source sheet's index, since source and target are the same sheet
      // here.
      int sheetIdx = this.activeView.getBook().getSheetTable().indexOf(this.sourceSheet.getName());
      Region copiedRegion = new Region(sheetIdx);
      copiedRegion.add(this.sourceRange);
      FormatUndo undoFormatAction = RegionRuleActions.undoFactory.createUndo(this.bookView.getChangeListener(), this.bookView.getBook(), this.targetSheet, this.selection, copiedRegion);
      Region destRegion = new Region(sheetIdx);
      destRegion.add(this.selectedRange);
      // adjRow and adjCol shift a range from source to destination. Example: a source at row 2 and
      // a selection at row 9 give adjRow 7.
      int adjRow = this.selectedRange.getFirstRow() - this.sourceRange.getFirstRow();
      int adjCol = this.selectedRange.getFirstColumn() - this.sourceRange.getFirstColumn();

      for(int i = 0; i < tbl.getRegionCount(); ++i) {
         Region rc = tbl.getRegion(i);
         // Rules of a wholly moved region are copied onto the shifted region, with their formula
         // references translated.
         if (copiedRegion.containsRegion(rc)) {
            List uList = tbl.getRules(i);
            if (uList.size() != 0) {
               undos.addAll(uList);
               Region dst = rc.copy();
               dst.offset(adjRow, adjCol);
               int dstIdx = tbl.addRegion(dst);

               for(int j = 0; j < uList.size(); ++j) {
                  RegionRule u = ((RegionRule)uList.get(j)).copy();
                  u.setRegionIndex(dstIdx);
                  this.adjustFormulaRefs(u);
                  redos.add(u);
               }
            }
         } else if (copiedRegion.intersectsRegion(rc)) {
            // For a partly moved region, each of its ranges is sorted into effectedRegion, the
            // part that stays, or movingRegion, the part that moves.
            List uList = tbl.getRules(i);
            if (uList.size() != 0) {
               Region effectedRegion = new Region(sheetIdx);
               Region movingRegion = new Region(sheetIdx);

               for(int j = 0; j < rc.size(); ++j) {
                  CellRange rng = rc.get(j);
                  // Ranges lying wholly inside the cut range move by the offset.
                  if (copiedRegion.contains(rng)) {
                     CellRange movingRng = rng.copy();
                     movingRng.offset(adjRow, adjCol);
                     movingRegion.add(movingRng);
                  } else if (copiedRegion.intersects(rng)) {
                     // When the range also meets the selection, only remainder pieces outside the
                     // selection stay. A piece that crosses the selection adds rng minus the
                     // destination region instead, and nothing is added to movingRegion for this
                     // range.
                     if (rng.intersects(this.selectedRange)) {
                        Region remainingRegion = new Region(sheetIdx);
                        RegionUtils.subtract(rng, copiedRegion, remainingRegion);

                        for(int k = 0; k < remainingRegion.size(); ++k) {
                           CellRange urng = remainingRegion.get(k);
                           if (!this.selectedRange.contains(urng)) {
                              if (this.selectedRange.intersects(urng)) {
                                 RegionUtils.subtract(rng, destRegion, effectedRegion);
                              } else {
                                 effectedRegion.add(urng);
                              }
                           }
                        }
                     } else {
                        // A range that crosses only the source keeps its part outside the source
                        // and moves its overlap with the source.
                        RegionUtils.subtract(rng, copiedRegion, effectedRegion);
                        CellRange movingRng = new CellRange();
                        movingRng.setIntersection(this.sourceRange, rng);
                        movingRng.offset(adjRow, adjCol);
                        movingRegion.add(movingRng);
                     }
                  } else {
                     // Ranges that miss the cut range stay whole.
                     effectedRegion.add(rng.copy());
                  }
               }

               undos.addAll(uList);
               // Three regions are added to the table: the staying part, the moving part, and
               // their union.
               int effectedRegionIdx = tbl.addRegion(effectedRegion);
               int movingRegionIdx = tbl.addRegion(movingRegion);
               Region originalRegion = new Region(sheetIdx);
               originalRegion.addAll(effectedRegion);
               originalRegion.addAll(movingRegion);
               int originalRegionIdx = tbl.addRegion(originalRegion);

               for(int j = 0; j < uList.size(); ++j) {
                  // A rule whose direction moved with the paste is split into two copies: one on
                  // the staying part, and one on the moving part with a fresh id. Any other rule
                  // keeps a single copy on the union region.
                  if (this.isPastedAxis(((RegionRule)uList.get(j)).getDirection())) {
                     RegionRule u = ((RegionRule)uList.get(j)).copy();
                     u.setRegionIndex(effectedRegionIdx);
                     redos.add(u);
                     u = ((RegionRule)uList.get(j)).copy();
                     u.setRegionIndex(movingRegionIdx);
                     u.setId(tbl.nextId());
                     redos.add(u);
                  } else {
                     RegionRule u = ((RegionRule)uList.get(j)).copy();
                     u.setRegionIndex(originalRegionIdx);
                     redos.add(u);
                  }
               }
            }
         }
      }

      // New rules are added with false as the second argument, and the table is refreshed once
      // afterward.
      if (redos.size() > 0) {
         int k;
         for(k = 0; k < redos.size(); ++k) {
            tbl.addRule((RegionRule)redos.get(k), false);
         }

         tbl.refresh();
      }

      this.undoEdit.setUndoList(undos);
      this.undoEdit.setRedoList(redos);
      this.undoEdit.setFormatUndo(undoFormatAction);
   }

   /**
    * Splits rules as buildSameSheetUndo does, but across two tables. Moved parts go to the target
    * sheet's table with the target's sheet index, while the staying part of a partly moved region
    * is added back to the source table. The undo edit receives the original rules, the staying
    * copies and the moved copies.
    */
   private void buildCrossSheetUndo() {
      RegionRuleTable sourceTbl = this.sourceSheet.getRegionRules();
      RegionRuleTable targetTbl = this.targetSheet.getRegionRules();
      List originalUndos = new ArrayList();
      List sheetChangedUndos = new ArrayList();
      List originalRedos = new ArrayList();
      List sheetChangedRedos = new ArrayList();
      FormatUndo undoFormatAction = RegionRuleActions.undoFactory.createSheetUndo(this.bookView.getChangeListener(), this.bookView.getBook(), this.targetSheet, this.selection);
      SheetTable sourceTable = this.activeView.getBook().getSheetTable();
      int sourceSheetIdx = sourceTable.indexOf(this.sourceSheet.getName());
      int targetSheetIdx = sourceTable.indexOf(this.targetSheet.getName());
      Region copiedRegion = new Region(sourceSheetIdx);
      copiedRegion.add(this.sourceRange);
      int adjRow = this.selectedRange.getFirstRow() - this.sourceRange.getFirstRow();
      int adjCol = this.selectedRange.getFirstColumn() - this.sourceRange.getFirstColumn();

      for(int i = 0; i < sourceTbl.getRegionCount(); ++i) {
         Region rc = sourceTbl.getRegion(i);
         if (copiedRegion.containsRegion(rc)) {
            List uList = sourceTbl.getRules(i);
            // A wholly moved region is added to the target table even when it carries no rules.
            originalUndos.addAll(uList);
            Region dst = rc.copy();
            dst.setSheetIndex(targetSheetIdx);
            dst.offset(adjRow, adjCol);
            int dstIdx = targetTbl.addRegion(dst);

            for(int j = 0; j < uList.size(); ++j) {
               RegionRule u = ((RegionRule)uList.get(j)).copy();
               u.setRegionIndex(dstIdx);
               this.adjustFormulaRefs(u);
               sheetChangedRedos.add(u);
            }
         } else if (copiedRegion.intersectsRegion(rc)) {
            List uList = sourceTbl.getRules(i);
            originalUndos.addAll(uList);
            // Both regions are created with the target's sheet index, and originRgn is later added
            // to the source table.
            Region originRgn = new Region(targetSheetIdx);
            Region movingRgn = new Region(targetSheetIdx);

            for(int j = 0; j < rc.size(); ++j) {
               CellRange rng = rc.get(j);
               if (copiedRegion.contains(rng)) {
                  CellRange movingRng = rng.copy();
                  movingRng.offset(adjRow, adjCol);
                  movingRgn.add(movingRng);
               } else if (copiedRegion.intersects(rng)) {
                  RegionUtils.subtract(rng, copiedRegion, originRgn);
                  CellRange movingRng = new CellRange();
                  movingRng.setIntersection(this.sourceRange, rng);
                  movingRng.offset(adjRow, adjCol);
                  movingRgn.add(movingRng);
               } else {
                  originRgn.add(rng.copy());
               }
            }

            // An empty part adds no region and no rules.
            if (originRgn.size() > 0) {
               int effectedRegionIdx = sourceTbl.addRegion(originRgn);

               for(int j = 0; j < uList.size(); ++j) {
                  RegionRule u = ((RegionRule)uList.get(j)).copy();
                  u.setRegionIndex(effectedRegionIdx);
                  sheetChangedUndos.add(u);
               }
            }

            if (movingRgn.size() > 0) {
               int effectedRegionIdx = targetTbl.addRegion(movingRgn);

               for(int j = 0; j < uList.size(); ++j) {
                  RegionRule u = ((RegionRule)uList.get(j)).copy();
                  u.setRegionIndex(effectedRegionIdx);
                  this.adjustFormulaRefs(u);
                  sheetChangedRedos.add(u);
               }
            }
         }
      }

      // Moved rules enter the target table and staying copies enter the source table. Each table
      // is refreshed once after its rules are added.
      if (sheetChangedRedos.size() > 0) {
         int k;
         for(k = 0; k < sheetChangedRedos.size(); ++k) {
            targetTbl.addRule((RegionRule)sheetChangedRedos.get(k), false);
         }

         targetTbl.refresh();
      }

      if (sheetChangedUndos.size() > 0) {
         int k;
         for(k = 0; k < sheetChangedUndos.size(); ++k) {
            sourceTbl.addRule((RegionRule)sheetChangedUndos.get(k), false);
         }

         sourceTbl.refresh();
      }

      this.undoEdit.setUndoList(originalUndos);
      this.undoEdit.setSourceList(sheetChangedUndos);
      this.undoEdit.setTargetList(originalRedos);
      this.undoEdit.setRedoList(sheetChangedRedos);
      this.undoEdit.setFormatUndo(undoFormatAction);
   }

   /**
    * Tells whether a rule's direction moved with the paste. 0 always gives false, 1 gives true
    * only when the first row changed, 2 only when the first column changed, and any other value
    * always gives true. Example: a source at row 3 pasted at row 3 of another column gives false
    * for 1 and true for 2.
    */
   private boolean isPastedAxis(byte axis) {
      switch(axis) {
      case 0:
         return false;
      case 1:
         if (this.sourceRange.getFirstRow() == this.selectedRange.getFirstRow()) {
            return false;
         }

         return true;
      case 2:
         if (this.sourceRange.getFirstColumn() == this.selectedRange.getFirstColumn()) {
            return false;
         }

         return true;
      default:
         return true;
      }
   }

   /**
    * Translates all three formula slots of the rule. A null slot stays null.
    */
   private void adjustFormulaRefs(RegionRule u) {
      u.setFormula1(this.translateFormulaBytes(u.getFormula1()));
      u.setFormula2(this.translateFormulaBytes(u.getFormula2()));
      u.setFormula3(this.translateFormulaBytes(u.getFormula3()));
   }

   private byte[] translateFormulaBytes(byte[] formulas) {
      if (formulas == null) {
         return null;
      } else {
         // References are translated from sourceRange on the source sheet to selectedRange on the
         // target sheet. The source sheet name fills both of the first two sheet-name arguments.
         return FormulaTranslator.translate(this.bookView.getBook(), formulas, this.sourceSheet.getName(), this.sourceSheet.getName(), this.sourceRange, this.targetSheet.getName(), this.selectedRange, true);
      }
   }

   /**
    * Moves shapes along with the cells by means of snapshots, and only when the paste is not
    * silent. Drawing refresh is turned off for the work and turned back on at the end.
    */
   protected void updateSheetViews() {
      if (!this.silent) {
         SheetSnapshot originalSheetSnapshot = new SheetSnapshot(this.sourceSheet, this.sourceSheet.getShapes());
         SheetSnapshot originalTargetSnapshot = new SheetSnapshot(this.targetSheet, this.targetSheet.getShapes());
         ((CalcBookView)this.bookView).setDrawingRefresh(false);
         List sheetsToRefresh = null;
         // cut returns the removed contents. A duplicate of them is kept as the source's after-cut
         // state, then the contents are moved to pasteRow, pasteColumn and inserted into the
         // target snapshot.
         SheetSnapshot allContentsSnapshot = originalSheetSnapshot.cut(this.activeView.getSheetView(), this.sourceRange, true);
         SheetSnapshot sourceSheetAfterCut = allContentsSnapshot.duplicate();
         allContentsSnapshot.moveTo(this.bookView.getSheetView(), this.pasteRow, this.pasteColumn, false);
         originalTargetSnapshot.insert(allContentsSnapshot, this.activeView.getSheetView());
         originalSheetSnapshot.restore(sourceSheetAfterCut.duplicate());
         this.sourceSheet.getDrawings().refresh(this.sourceSheet);
         // Only a cross-sheet move puts the inactive after-cut snapshot into the list given to the
         // undo edit. On one sheet the list stays null.
         if (this.sourceSheet != this.targetSheet) {
            if (sheetsToRefresh == null) {
               sheetsToRefresh = new ArrayList();
            }

            sourceSheetAfterCut.setActive(false);
            sheetsToRefresh.add(sourceSheetAfterCut);
         }

         if (this.undoEdit != null) {
            this.undoEdit.setUndoList(sheetsToRefresh);
         }

         ((CalcBookView)this.bookView).setDrawingRefresh(true);
      }

   }

   protected boolean canPaste(ExecutionContext context) {
      this.loadArgs(context);
      // The non-short-circuit & runs checkPivotOverlap even after prepareDestination fails, so
      // both warnings can appear. Both checks must pass.
      return this.prepareDestination() & this.checkPivotOverlap();
   }

   /**
    * Refuses the paste when a pivot's source range would be cut apart. That happens when the range
    * partly overlaps pasteRange without lying wholly inside pasteRange or the cut range, or when
    * it partly overlaps the cut range. Example: a pivot source at rows 5-15 with a cut range at
    * rows 10-20 is refused. At most one warning is shown.
    */
   private boolean checkPivotOverlap() {
      PivotTableList pivots = this.targetSheet.getPivotTables();
      if (pivots.size() == 0) {
         return true;
      } else {
         boolean result = true;
         Iterator iterator = pivots.getAll().iterator();

         while(iterator.hasNext()) {
            PivotTable pt = (PivotTable)iterator.next();
            CellRange r = pt.getCache().getSource().getRange();
            if (this.pasteRange.intersects(r) && !this.pasteRange.contains(r) && !this.sourceRange.contains(r)) {
               result = false;
               break;
            }

            if (this.sourceRange.intersects(r) && !this.sourceRange.contains(r)) {
               result = false;
               break;
            }
         }

         if (!result) {
            PivotMessages.showOverlapWarning();
         }

         return result;
      }
   }

   /**
    * Changes only the command's Selection. The sheet receives it in finishPaste.
    */
   protected void selectPasteRange(CellRange range) {
      this.selection.select(range);
      this.selection.setActiveCell(range.getFirstRow(), range.getFirstColumn());
   }

   /**
    * After a non-silent paste with a marked cut source, arrayBlocked is set so that onFinish
    * clears that source. The exception is a mode 1 paste between two different sheets. When
    * nothing was pasted, the buffer is stored back into the arguments unless multiSheet is set.
    */
   protected void updateArrayFlag() {
      if (this.cellsPasted) {
         boolean sheetSelected = false;
         if (!this.silent && PasteSupport.getMarkedSource() != null) {
            sheetSelected = this.sourceSheet != this.targetSheet && this.pasteMode == 1;
            if (!sheetSelected) {
               this.arrayBlocked = true;
            }
         }
      } else if (!this.multiSheet) {
         ((CommandArgs)this.args).setCellBuffer(this.cellEditor);
      }

   }

   @Override
   public CompoundEdit getUndoEdit() {
      // Null when pasteCells returned false. Otherwise it returns undoEdit, which is itself null
      // for a context that is not undoable.
      return this.cellsPasted ? this.undoEdit : null;
   }

   protected void refreshView() {
      ((CalcSheetView)this.bookView.getSheetView()).refresh();
   }

   /**
    * Runs the whole paste. A refused paste still returns true; false comes only from an exception,
    * which is logged.
    */
   @Override
   public boolean execute(ExecutionContext context) {
      try {
         if (this.canPaste(context)) {
            // The multi-sheet source sheet is swapped in after the checks, which ran against the
            // constructor's sheet, and before initEditor builds the buffer.
            if (this.multiSheet) {
               this.sourceSheet = (CalcSheet)context.getSourceSheet();
            }

            this.initEditor();
            // The undo edit is created after canPaste, so it sees pasteRange and the merge ranges
            // found there, and before pasteCells changes the sheets.
            if (context.isUndoable()) {
               this.createUndoEdit();
            }

            this.cellsPasted = this.pasteCells();
            if (this.cellsPasted) {
               this.applyPasteMode();
            }

            // finishPaste runs whether or not cells were pasted.
            this.finishPaste(context.isCopy());
         }

         return true;
      } catch (Exception ex) {
         DebugLog.error(LogCategory.CALC, ex.getMessage(), ex);
         return false;
      }
   }

   @Override
   protected void setTransferable(Transferable data) {
   }

   @Override
   public String[] getSupportedFormats() {
      return null;
   }

   /**
    * Writes each buffer row's attributes to pasteRow plus that row's offset, skipping excluded
    * target rows.
    */
   protected void copyRows() {
      for(int i = 0; i < this.rowCount; ++i) {
         if (!this.isExcludedRow(this.pasteRow + i)) {
            this.copyRowAttributes(i);
         }
      }

   }

   /**
    * Updates the target's row outline over the pasted rows, then the source's row outline over the
    * cut rows.
    */
   private void applyRowDecorations(boolean ignoreChange) {
      this.applyTargetRowDecorations(ignoreChange);
      this.applySourceRowDecorations(ignoreChange);
   }

   private void applyTargetRowDecorations(boolean ignoreChange) {
      if (this.targetSheet.isOutlineEnabled()) {
         if (this.rowsChanged || ignoreChange) {
            // When ignoreChange is true, the target outline is reset first. It is then updated
            // over rows pasteRow to pasteRow + rowCount - 1, and one is created if the sheet has
            // none.
            if (ignoreChange) {
               this.targetSheet.resetRowOutline();
            }

            Outline outline = this.targetSheet.getRowOutline();
            if (outline == null) {
               this.targetSheet.createRowOutline().updateRows(this.pasteRow, this.pasteRow + this.rowCount - 1);
            } else {
               outline.updateRows(this.pasteRow, this.pasteRow + this.rowCount - 1);
            }
         }
      }

   }

   private void applySourceRowDecorations(boolean ignoreChange) {
      if (this.sourceSheet.isOutlineEnabled() && (this.rowsChanged || ignoreChange)) {
         // The source outline comes from createRowOutline and is updated over the cut range's
         // rows.
         this.sourceSheet.createRowOutline().updateRows(this.sourceRange.getFirstRow(), this.sourceRange.getLastRow());
      }

   }

   private void applyColumnDecorations(boolean ignoreChange) {
      this.applyTargetColumnDecorations(ignoreChange);
      this.applySourceColumnDecorations(ignoreChange);
   }

   private void applyTargetColumnDecorations(boolean ignoreChange) {
      if (this.targetSheet.isOutlineEnabled()) {
         if (this.columnsChanged || ignoreChange) {
            // When ignoreChange is true, the target column outline is reset first. It is then
            // updated over columns pasteColumn to pasteColumn + columnCount - 1, and one is
            // created if needed.
            if (ignoreChange) {
               this.targetSheet.resetColumnOutline();
            }

            Outline outline = this.targetSheet.getColumnOutline();
            if (outline == null) {
               this.targetSheet.createColumnOutline().updateColumns(this.pasteColumn, this.pasteColumn + this.columnCount - 1);
            } else {
               outline.updateColumns(this.pasteColumn, this.pasteColumn + this.columnCount - 1);
            }
         }
      }

   }

   private void applySourceColumnDecorations(boolean ignoreChange) {
      if (this.sourceSheet.isOutlineEnabled() && (this.columnsChanged || ignoreChange)) {
         // The source's column outline is updated over the buffer's first to last column.
         this.sourceSheet.createColumnOutline().updateColumns(this.cellEditor.getFirstColumn(), this.cellEditor.getLastColumn());
      }

   }

   /**
    * Resets the target row's format through applyFormat with 3 and format 0. It then copies
    * format, height and options from the buffer row, or uses the sheet defaults with options 0
    * when the buffer has no info for that row.
    */
   protected void copyRowAttributes(int row) {
      RowInfo sourceRA = this.cellEditor.getRowInfo(row);
      CalcRowAttributes rowAttributes = this.targetSheet.getOrCreateRowAttributes(this.pasteRow + row);
      rowAttributes.applyFormat(this.targetSheet, 3, (short)0);
      if (sourceRA != null) {
         rowAttributes.setFormat(sourceRA.getFormat());
         rowAttributes.setHeight(sourceRA.getHeight());
         rowAttributes.setOptions(sourceRA.getOptions());
      } else {
         rowAttributes.setFormat(this.targetSheet.getDefaultFormat());
         rowAttributes.setHeight(this.targetSheet.getDefaultRowHeight());
         rowAttributes.setOptions((short)0);
      }

      // rowsChanged latches true once the buffer row, or the target row after the copy, has an
      // outline level above 0.
      this.rowsChanged = this.rowsChanged || (sourceRA != null && sourceRA.getOutlineLevel() > 0 || rowAttributes != null && rowAttributes.getOutlineLevel() > 0);
   }

   /**
    * A column info that spans several columns is written once, and the loop jumps past the rest of
    * its span. Example: a span of 3 at offset 2 moves i to 4, and the loop's increment then makes
    * it 5.
    */
   protected void copyColumns() {
      for(int i = 0; i < this.columnCount; ++i) {
         ColumnInfo columnAttribute = this.cellEditor.getColumnInfo(i);
         if (!this.isExcludedColumn(this.pasteColumn + i)) {
            this.copyColumnAttributes(i, columnAttribute);
            if (columnAttribute != null && columnAttribute.getSpan() > 1) {
               i += columnAttribute.getSpan() - 1;
            }
         }
      }

   }

   /**
    * With no buffer info, an existing target column only gets format 0. Otherwise the target gets
    * a new info from pasteColumn + column through the end of the span. Example: pasteColumn 4,
    * column 1 and a span of 2 cover columns 5 and 6.
    */
   protected void copyColumnAttributes(int column, ColumnInfo columnAttribute) {
      ColumnInfoTable allColumns = this.targetSheet.getColumnInfos();
      ColumnInfo targetColumnAttribute = allColumns.get(this.pasteColumn + column);
      if (columnAttribute == null) {
         if (targetColumnAttribute != null) {
            allColumns.setFormat((short)0, new IntSpan(this.pasteColumn + column, this.pasteColumn + column));
         }
      } else {
         allColumns.put(new ColumnInfo(this.pasteColumn + column, this.pasteColumn + column + columnAttribute.getSpan() - 1, columnAttribute.getWidth(), columnAttribute.getOptions(), columnAttribute.getFormat()));
      }

      // columnsChanged latches true once the buffer column or the previous target column has an
      // outline level above 0.
      this.columnsChanged = this.columnsChanged || (columnAttribute != null && columnAttribute.getOutlineLevel() > 0 || targetColumnAttribute != null && targetColumnAttribute.getOutlineLevel() > 0);
   }

   /**
    * The sheet is cleared before defaults, rows and columns are written. Buffer row indices are
    * used directly as target rows, while columns are shifted by pasteColumn.
    */
   protected void copyLayout() {
      // The view selection is set to pasteRange before clearSheet runs.
      this.targetSheet.setViewSelection(new Selection(SheetRefs.of(this.targetSheet), this.pasteRange));
      this.targetSheet.clearSheet();
      this.targetSheet.setSheetDefaults(this.cellEditor.getSheetDefaults());
      IntSpan rowRange = this.cellEditor.getRowInfoRange();
      // A null span, an end of -1 or a zero length leaves every row unwritten.
      if (rowRange != null && rowRange.getEnd() != -1 && rowRange.getLength() > 0) {
         for(int i = rowRange.getStart(); i <= rowRange.getEnd(); ++i) {
            RowInfo rowAttributes = this.cellEditor.getRowInfo(i);
            RowAttributes targetAttributes = this.targetSheet.getOrCreateRowAttributes(i);
            // Rows without buffer info keep the attributes that getOrCreateRowAttributes returned.
            if (rowAttributes != null) {
               targetAttributes.setFormat(rowAttributes.getFormat());
               targetAttributes.setHeight(rowAttributes.getHeight());
               targetAttributes.setOptions(rowAttributes.getOptions());
            }
         }
      }

      ColumnInfoTable allColumns = this.targetSheet.getColumnInfos();

      for(int i = 0; i < this.columnCount; ++i) {
         ColumnInfo columnAttributes = this.cellEditor.getColumnInfo(i);
         if (columnAttributes != null) {
            // Each buffer column with info gets a one-column entry holding its width, options and
            // format. Columns without info get no entry after clearSheet.
            allColumns.set(this.pasteColumn + i, new ColumnInfo(this.pasteColumn + i, this.pasteColumn + i, columnAttributes.getWidth(), columnAttributes.getOptions(), columnAttributes.getFormat()));
         }
      }

   }

   /**
    * For each non-excluded buffer row, fetches that row's column span from the buffer and copies
    * those cells from right to left. columnSpan is reused for every row; getColumnSpan fills it,
    * and a false return or an empty span skips the row.
    */
   private void copyVisibleRows() {
      IntSpan columnSpan = new IntSpan(0, -1);

      for(int i = 0; i < this.rowCount; ++i) {
         if (!this.isExcludedRow(this.pasteRow + i) && this.cellEditor.getColumnSpan(i, columnSpan) && columnSpan != null && columnSpan.getLength() > 0) {
            for(int j = columnSpan.getEnd(); j >= columnSpan.getStart(); --j) {
               this.copyCell(i, j);
            }
         }
      }

   }

   /**
    * Clears the target columns over their used rows and copies the buffer's data rows in between.
    * Example: used rows 0-50 and data rows 10-20 clear rows 0-9 and 21-50 and copy rows 10-20.
    * Cleared cells take their column's format. Without a data row range, every used row is
    * cleared.
    */
   private void clearDestinationCells() {
      int startColumn = this.pasteColumn;
      int endColumn = this.pasteColumn + this.cellEditor.getColumnCount() - 1;
      int startRow = this.targetSheet.getFirstUsedRow(startColumn, endColumn);
      int endRow = this.targetSheet.getLastUsedRow(startColumn, endColumn);
      IntSpan filterRange = this.cellEditor.getDataRowRange();
      int i;
      int j;
      if (filterRange != null && filterRange.getEnd() != -1 && filterRange.getLength() != 0) {
         for(i = startRow; i < filterRange.getStart(); ++i) {
            for(j = startColumn; j <= endColumn; ++j) {
               this.targetSheet.setCell(i, j, null);
               this.targetSheet.setCellFormat(i, j, this.targetSheet.getColumnFormat(j));
            }
         }

         // Data rows go bottom to top and columns right to left, skipping excluded target columns.
         // The row number is passed to copyCell as it is.
         for(i = filterRange.getEnd(); i >= filterRange.getStart(); --i) {
            for(j = this.columnCount - 1; j >= 0; --j) {
               if (!this.isExcludedColumn(this.pasteColumn + j)) {
                  this.copyCell(i, j);
               }
            }
         }

         for(i = filterRange.getEnd() + 1; i <= endRow; ++i) {
            for(j = startColumn; j <= endColumn; ++j) {
               this.targetSheet.setCell(i, j, null);
               this.targetSheet.setCellFormat(i, j, this.targetSheet.getColumnFormat(j));
            }
         }
      } else {
         for(i = endRow; i >= startRow; --i) {
            for(j = startColumn; j <= endColumn; ++j) {
               this.targetSheet.setCell(i, j, null);
               this.targetSheet.setCellFormat(i, j, this.targetSheet.getColumnFormat(j));
            }
         }
      }

   }

   /**
    * Copies the buffer's data rows from bottom to top, each row's span from right to left. The
    * span query takes the row relative to the buffer's first row, while copyCell receives the row
    * number itself.
    */
   protected void copyFilteredCells() {
      IntSpan visibleRows = this.cellEditor.getDataRowRange();
      IntSpan columnSpan = new IntSpan(0, -1);
      if (visibleRows != null && visibleRows.getEnd() != -1 && visibleRows.getLength() > 0) {
         int baseIdx = this.cellEditor.getFirstRow();

         for(int i = visibleRows.getEnd(); i >= visibleRows.getStart(); --i) {
            if (this.cellEditor.getColumnSpan(i - baseIdx, columnSpan)) {
               for(int j = columnSpan.getEnd(); j >= columnSpan.getStart(); --j) {
                  this.copyCell(i, j);
               }
            }
         }
      }

   }

   @Override
   public int getCommandType() {
      return 1;
   }

   /**
    * A formula cell is pasted as its cached result, not as a formula. A STRING result is read as a
    * string value, STRING_INDEX through the workbook's string table, and NUMBER as a number. Any other type clears
    * the cell without setting a format. The given format is used for every value.
    */
   protected void setCellValue(int row, int col, Cell cell, short rowFormat) {
      if (cell != null) {
         // An empty or blank cell clears the target and sets only the format.
         if (cell.isEmpty() || cell.isBlank()) {
            this.targetSheet.setCell(row, col, null);
            this.targetSheet.setCellFormat(row, col, rowFormat);
            return;
         }

         if (cell.isNumber()) {
            this.targetSheet.setCellValue(row, col, cell.getNumberValue(), rowFormat);
         } else if (cell.isFormula()) {
            // A formula's boolean result is tested before its other result types.
            if (ValueTypes.isBooleanType(cell.getResultType())) {
               this.targetSheet.setCellValue(row, col, cell.getBooleanValue(), rowFormat);
            } else if (cell.getResultType() == ValueTypes.STRING) {
               this.targetSheet.setCellValue(row, col, cell.getStringValue(), rowFormat);
            } else {
               if (cell.getResultType() == ValueTypes.STRING_INDEX) {
                  Workbook table = this.targetSheet.getWorkbook();
                  this.targetSheet.setCellValue(row, col, table.getString(cell.getStringIndex(table)), rowFormat);
               } else if (cell.getResultType() == ValueTypes.NUMBER) {
                  this.targetSheet.setCellValue(row, col, cell.getNumberValue(), rowFormat);
               } else {
                  this.targetSheet.setCell(row, col, null);
               }
            }
         } else if (cell.isString()) {
            this.targetSheet.setCellValue(row, col, cell.getStringValue(), rowFormat);
         } else if (cell.isBoolean()) {
            this.targetSheet.setCellValue(row, col, cell.getBooleanValue(), rowFormat);
         } else if (cell.isError()) {
            this.targetSheet.setCellValue(row, col, cell.getErrorValue(), rowFormat);
         }
      } else {
         this.targetSheet.setCell(row, col, null);
         this.targetSheet.setCellFormat(row, col, rowFormat);
      }

   }

   protected boolean isExcludedCell(int row, int col) {
      if (this.excludedRange == null) {
         return false;
      } else {
         return this.excludedRange.containsCell(row, col);
      }
   }

   protected boolean isExcludedRow(int row) {
      if (this.excludedRange == null) {
         return false;
      } else {
         return this.excludedRange.containsRow(row);
      }
   }

   protected boolean isExcludedColumn(int column) {
      if (this.excludedRange == null) {
         return false;
      } else {
         return this.excludedRange.containsColumn(column);
      }
   }

   /**
    * Rows that have attributes get the sheet's default format, height and options. Rows with no
    * attributes, and excluded rows, are left alone.
    */
   private void resetRowFormat(int sourceSheetStartRow, int sourceSheetEndRow) {
      for(int i = sourceSheetStartRow; i <= sourceSheetEndRow; ++i) {
         if (!this.isExcludedRow(i)) {
            RowAttributes rowAttributes = this.sourceSheet.getRowAttributes(i);
            if (rowAttributes != null) {
               rowAttributes.setFormat(this.sourceSheet.getDefaultFormat());
               rowAttributes.setHeight(this.sourceSheet.getDefaultRowHeight());
               rowAttributes.setOptions(this.sourceSheet.getDefaultRowOptions());
            }
         }
      }

   }

   /**
    * Sets the sheet's default format on every column in range through the column table.
    */
   private void resetColumnFormat(IntSpan range) {
      ColumnInfoTable allColumns = this.sourceSheet.getColumnInfos();
      allColumns.setFormat(this.sourceSheet.getDefaultFormat(), range);
   }

   /**
    * Runs for every paste that passed canPaste, even when pasteCells declined. Rows of the cut
    * range and of the selection are invalidated, the selection is applied and the sheet view is
    * updated. Scrolling and the cut-paste change event happen only when cells were pasted.
    */
   protected void finishPaste(boolean copy) {
      this.sourceSheet.invalidateRows(this.sourceRange.getFirstRow(), this.sourceRange.getLastRow());
      this.targetSheet.invalidateRows(this.selectedRange.getFirstRow(), this.selectedRange.getLastRow());
      this.targetSheet.setSelection(this.selection);
      if (this.cellsPasted) {
         CalcViewUtils.scrollToCell(this.bookView.getSheetView(), this.targetSheet, this.selection.getActiveCell());
         if (!copy) {
            // The event carries a CutPasteInfo with the source and destination ranges and fires
            // only when copy is false.
            this.bookView.getChangeListener().propertyChange(new CalcPropertyChangeEvent(this.targetSheet, "cellDataCutPasted", null, new CutPasteInfo(this.sourceSheet, this.sourceRange, this.targetSheet, this.pasteRange, copy)));
         }
      }

      ((CalcSheetView)this.bookView.getSheetView()).updateSheet(this.targetSheet);
      // updateArrayFlag runs before fireFinished.
      this.updateArrayFlag();
      // The book view is revalidated only when the target has a row or column outline.
      if (this.targetSheet.getRowOutline() != null || this.targetSheet.getColumnOutline() != null) {
         this.bookView.revalidate();
      }

      this.bookView.getStatusUpdater().update();
      this.fireFinished();
   }

   /**
    * Called after canPaste and before pasteCells, so pasteRange, mergedRanges and unmergedRanges
    * are already set.
    */
   @Override
   protected void createUndoEdit() {
      // Action type 1 becomes 0 when the source view is not the target view.
      if (this.actionType == 1 && this.activeView != this.bookView) {
         this.actionType = 0;
      }

      // Formula references between the source and destination ranges are collected, and each entry
      // is replaced with its clone() before the list goes to the undo edit.
      List uList = ((CalcWorkbook)this.targetSheet.getWorkbook()).getFormulaTracker().collectReferences(this.sourceSheet, this.sourceRange, this.targetSheet, this.pasteRange, false);

      for(int u = 0; u < uList.size(); ++u) {
         uList.set(u, ((FormulaReference)uList.get(u)).clone());
      }

      // The undo edit receives a copy of pasteRange and the marked cut source from PasteSupport.
      CutPasteUndoEdit undo = new CutPasteUndoEdit(this.actionType, this.activeView, this.sourceSheet, this.bookView, this.targetSheet, this.cellEditor, this.pasteRange.copy(), PasteSupport.getMarkedSource(), uList);
      undo.setMergedRanges(this.mergedRanges);
      undo.setUnmergedRanges(this.unmergedRanges);
      this.undoEdit = undo;
   }
}
