package com.tf.calc.view.undo;

import com.tf.calc.ctrl.edit.CellBuffer;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaReference;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.edit.CommandArgs;
import com.tf.calc.view.edit.PasteSupport;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.view.BookView;
import java.util.List;
import javax.swing.undo.CompoundEdit;

/**
 * The undo of a cut and paste. Made before any cell changes, it holds a copy of the source and
 * target sheets' contents; undo and redo each put the held contents back and hold the replaced
 * ones. Region rules come back through the FormatUndo, pivots through the added PivotMoveEdits,
 * formulas on other sheets through the references, and undo marks the cut source again.
 */
public class CutPasteUndoEdit extends CompoundEdit {
   private final BookView bookView;
   private final CalcSheet sourceSheet;
   private final CalcSheet targetSheet;
   private final CommandArgs markedSource;
   private final List references;
   private CalcSheet sourceContents;
   private CalcSheet targetContents;
   private FormatUndo formatUndo;
   private CellRange[] mergedRanges;
   private CellRange[] unmergedRanges;
   private List undoList;
   private List redoList;
   private List sourceList;
   private List targetList;

   public CutPasteUndoEdit(int actionType, BookView activeView, CalcSheet sourceSheet, BookView bookView, CalcSheet targetSheet, CellBuffer cellBuffer, CellRange pasteRange, CommandArgs markedSource, List references) {
      this.bookView = bookView;
      this.sourceSheet = sourceSheet;
      this.targetSheet = targetSheet;
      this.markedSource = markedSource;
      this.references = references;
      this.sourceContents = sourceSheet.copyContents();
      this.targetContents = targetSheet != sourceSheet ? targetSheet.copyContents() : null;
   }

   public void setMergedRanges(CellRange[] mergedRanges) {
      this.mergedRanges = mergedRanges;
   }

   public void setUnmergedRanges(CellRange[] unmergedRanges) {
      this.unmergedRanges = unmergedRanges;
   }

   public void setUndoList(List undoList) {
      this.undoList = undoList;
   }

   public void setRedoList(List redoList) {
      this.redoList = redoList;
   }

   public void setSourceList(List sourceList) {
      this.sourceList = sourceList;
   }

   public void setTargetList(List targetList) {
      this.targetList = targetList;
   }

   public void setFormatUndo(FormatUndo formatUndo) {
      this.formatUndo = formatUndo;
   }

   /**
    * A move counts for an UndoManager even when it holds no child edit.
    */
   @Override
   public boolean isSignificant() {
      return true;
   }

   @Override
   public void undo() {
      super.undo();
      if (this.formatUndo != null) {
         this.formatUndo.undo();
      }

      this.swap();
      PasteSupport.markSource(this.markedSource);
   }

   @Override
   public void redo() {
      super.redo();
      if (this.formatUndo != null) {
         this.formatUndo.redo();
      }

      this.swap();
      PasteSupport.clearMarkedSource();
   }

   /**
    * The references first: their cells on the two sheets are then overwritten by the contents.
    */
   private void swap() {
      for(Object reference : this.references) {
         ((FormulaReference)reference).restore();
      }

      this.sourceContents = this.exchange(this.sourceSheet, this.sourceContents);
      if (this.targetContents != null) {
         this.targetContents = this.exchange(this.targetSheet, this.targetContents);
      }

      ((CalcSheetView)this.bookView.getSheetView()).refresh();
   }

   private CalcSheet exchange(CalcSheet sheet, CalcSheet contents) {
      CalcSheet current = sheet.copyContents();
      sheet.setContents(contents);
      return current;
   }
}
