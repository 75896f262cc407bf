package com.tf.calc.doc;

import com.tf.calc.doc.formula.calculation.CutPasteInfo;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.formula.FormulaTranslator;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the workbook's formulas pointing at cells that a cut and paste moves.
 */
public class FormulaTracker {
   private final CalcWorkbook book;

   public FormulaTracker(CalcWorkbook book) {
      this.book = book;
   }

   private String translate(FormulaCell cell, CalcSheet formulaSheet, CalcSheet sourceSheet, CellRange sourceRange, CalcSheet targetSheet, CellRange pasteRange, boolean moved) {
      byte[] text = cell.getFormula().getBytes(StandardCharsets.UTF_8);
      return new String(FormulaTranslator.translate(this.book, text, formulaSheet.getName(), sourceSheet.getName(), sourceRange, targetSheet.getName(), pasteRange, moved), StandardCharsets.UTF_8);
   }

   /**
    * The formula cells that moving sourceRange to pasteRange rewrites, with their texts now:
    * those with a reference into the block, and those inside it when it changes sheet. A copy
    * rewrites none.
    */
   public List collectReferences(CalcSheet sourceSheet, CellRange sourceRange, CalcSheet targetSheet, CellRange pasteRange, boolean copy) {
      List references = new ArrayList();
      for(int i = 0; !copy && i < this.book.getSheetTable().size(); ++i) {
         CalcSheet sheet = (CalcSheet)this.book.getSheetTable().get(i);
         for(FormulaCell cell : sheet.getFormulaCells()) {
            boolean inBlock = sheet == sourceSheet && sourceRange.containsCell(cell.getRow(), cell.getColumn());
            if (inBlock && sourceSheet != targetSheet || !this.translate(cell, sheet, sourceSheet, sourceRange, targetSheet, pasteRange, inBlock).equals(cell.getFormula())) {
               references.add(new FormulaReference(sheet, cell.getRow(), cell.getColumn(), cell.getFormula()));
            }
         }
      }

      return references;
   }

   /**
    * Rewrites every formula after a move: the cells now in the paste range as moved from the
    * source sheet, every other one as staying where it is.
    */
   public void followMove(CutPasteInfo info) {
      for(int i = 0; i < this.book.getSheetTable().size(); ++i) {
         CalcSheet sheet = (CalcSheet)this.book.getSheetTable().get(i);
         for(FormulaCell cell : sheet.getFormulaCells()) {
            boolean moved = sheet == info.getTargetSheet() && info.getPasteRange().containsCell(cell.getRow(), cell.getColumn());
            CalcSheet formulaSheet = moved ? info.getSourceSheet() : sheet;
            cell.setFormula(this.translate(cell, formulaSheet, info.getSourceSheet(), info.getSourceRange(), info.getTargetSheet(), info.getPasteRange(), moved));
         }
      }
   }
}
