package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Workbook;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the cell references of a formula text for a block of cells moved from one place to
 * another.
 */
public final class FormulaTranslator {
   private static final Pattern REFERENCE = Pattern.compile("(?<![\\w$.!])(?:([A-Za-z_][\\w.]*)!)?(\\$?[A-Z]{1,2}\\$?\\d+)(?::(\\$?[A-Z]{1,2}\\$?\\d+))?(?![\\w(!])");
   private static final Pattern CELL = Pattern.compile("(\\$?)([A-Z]+)(\\$?)(\\d+)");

   private FormulaTranslator() {
   }

   /**
    * Each reference (A1, $A$1, A1:B2, Name!A1) that lies inside sourceRange on sourceSheet (by its
    * prefix, or else by formulaSheet) moves by the offset between the two ranges' top-left cells
    * onto targetSheet. moved tells that the formula itself moves with the block to targetSheet. A
    * reference is written with its sheet exactly when that differs from the formula's sheet.
    */
   public static byte[] translate(Workbook book, byte[] formula, String formulaSheet, String sourceSheet, CellRange sourceRange, String targetSheet, CellRange targetRange, boolean moved) {
      String newFormulaSheet = moved ? targetSheet : formulaSheet;
      Matcher m = REFERENCE.matcher(new String(formula, StandardCharsets.UTF_8));
      StringBuilder out = new StringBuilder();
      while(m.find()) {
         if (m.group(1) != null && book.getSheetTable().indexOf(m.group(1)) < 0) {
            continue;
         }

         String sheet = m.group(1) != null ? m.group(1) : formulaSheet;
         String last = m.group(3) != null ? m.group(3) : m.group(2);
         int[] first = cell(m.group(2));
         CellRange reference = new CellRange(first[0], first[1], cell(last)[0], cell(last)[1]);
         int rows = 0;
         int columns = 0;
         if (sheet.equals(sourceSheet) && sourceRange.contains(reference)) {
            rows = targetRange.getFirstRow() - sourceRange.getFirstRow();
            columns = targetRange.getFirstColumn() - sourceRange.getFirstColumn();
            sheet = targetSheet;
         }

         String text = (sheet.equals(newFormulaSheet) ? "" : sheet + "!") + shift(m.group(2), rows, columns) + (m.group(3) != null ? ":" + shift(m.group(3), rows, columns) : "");
         m.appendReplacement(out, Matcher.quoteReplacement(text));
      }

      m.appendTail(out);
      return out.toString().getBytes(StandardCharsets.UTF_8);
   }

   private static int[] cell(String reference) {
      Matcher m = CELL.matcher(reference);
      m.matches();
      int column = 0;
      for(char c : m.group(2).toCharArray()) {
         column = column * 26 + c - 'A' + 1;
      }

      return new int[]{Integer.parseInt(m.group(4)) - 1, column - 1};
   }

   private static String shift(String reference, int rows, int columns) {
      Matcher m = CELL.matcher(reference);
      m.matches();
      int[] at = cell(reference);
      return m.group(1) + CellRange.columnName(at[1] + columns) + m.group(3) + (at[0] + rows + 1);
   }
}
