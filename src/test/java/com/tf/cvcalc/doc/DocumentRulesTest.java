/*
 * Tests cell ranges, merged-cell lists, array-formula sets, the sheet cell buffer, region
 * subtraction with rule tables, and formula translation, each against a small hand-built case.
 * JUnit 5 creates a new instance for each test by default, so every test starts from a new
 * workbook with one sheet, Sheet1.
 */
package com.tf.cvcalc.doc;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.calc.ctrl.edit.SheetCellBuffer;
import com.tf.calc.doc.CalcArrayFormula;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.cvcalc.base.util.IntSpan;
import com.tf.cvcalc.doc.formula.FormulaTranslator;
import com.tf.cvcalc.doc.util.RegionUtils;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The rules the moves rest on.
 */
class DocumentRulesTest {
   final CalcWorkbook book = new CalcWorkbook();
   final CalcSheet sheet = this.book.addSheet("Sheet1");

   @Test
   void rangeArithmetic() {
      CellRange apart = new CellRange();
      // CellRange arguments are (first row, first column, last row, last column), zero-based.
      // These two ranges share no cell, so their intersection must contain neither (5,1) nor
      // (1,5), which mixes the corners of the two ranges.
      apart.setIntersection(new CellRange(0, 0, 1, 1), new CellRange(5, 5, 6, 6));
      assertFalse(apart.intersects(new CellRange(0, 0, 65535, 255)) || apart.containsCell(5, 1) || apart.containsCell(1, 5));
      CellRange rows = new CellRange(3, 0, 5, 255);
      // Columns 0 to 255 cover every column, so rows 3 to 5 count as whole rows but not as whole
      // columns or the whole sheet.
      assertEquals(List.of(true, false, false), List.of(rows.isWholeRows(this.sheet), rows.isWholeColumns(this.sheet), rows.isWholeSheet(this.sheet)));
      // Three rows moved to start at row 65534 end at row 65536, past the last sheet row, which
      // displays as rows 65535 to 65537.
      rows.moveTo(65534, 0);
      assertEquals(List.of(true, "A65535:IV65537"), List.of(rows.exceedsRows(this.sheet), rows.toString()));
   }

   @Test
   void mergesCrossingAnEdge() {
      MergedCellList merges = new MergedCellList();
      CellRange inside = new CellRange(1, 1, 1, 2);
      CellRange crossing = new CellRange(3, 2, 4, 2);
      merges.addMerges(new CellRange[]{inside, crossing});
      CellRange range = new CellRange(0, 0, 3, 3);
      // Only the crossing merge spans the bottom edge at row 3 and sticks out of the range, so
      // only it is partial.
      assertArrayEquals(new CellRange[]{crossing}, merges.getPartiallyIntersected(range));
      assertEquals(List.of(1, inside), List.of(merges.findMerges(range).size(), merges.findMerges(range).get(0)));
      // When nothing crosses the edge, the result is null rather than an empty array.
      assertNull(merges.getPartiallyIntersected(new CellRange(0, 0, 9, 9)));
      assertNull(merges.getIntersecting(new CellRange(7, 7, 8, 8)));
   }

   @Test
   void arrayRemovedByItsTopLeftOnly() {
      ArrayFormulaSet arrays = new ArrayFormulaSet();
      ArrayFormulaInfo upper = new CalcArrayFormula(this.sheet, new CellRange(1, 0, 2, 0), "B1:B2", null);
      arrays.add(upper);
      arrays.add(new CalcArrayFormula(this.sheet, new CellRange(2, 0, 3, 0), "B1:B2", null));
      // Cell (2,0) lies in both arrays but is the top-left cell of the second one only, so only
      // the second is removed.
      arrays.removeAt(2, 0);
      assertEquals(List.of(upper), arrays.toList());
   }

   @Test
   void bufferSpansAndOffsets() {
      this.sheet.setCellValue(3, 2, 1.0, (short)0);
      this.sheet.setCellValue(3, 3, 2.0, (short)0);
      this.sheet.getOrCreateRowAttributes(4);
      this.sheet.getColumnInfos().put(new ColumnInfo(0, 2, 50, (short)0, (short)0));
      this.sheet.getMergedCells().addMerges(new CellRange[]{new CellRange(2, 1, 2, 2)});
      SheetCellBuffer buffer = new SheetCellBuffer(this.sheet, new CellRange(2, 1, 4, 3));
      IntSpan span = new IntSpan(0, -1);
      // Buffer row 1 is sheet row 3, whose values sit in sheet columns 2 and 3, which are buffer
      // columns 1 and 2. Buffer row 0 holds no values, so its call returns false.
      assertEquals(List.of(true, 1, 2, false), List.of(buffer.getColumnSpan(1, span), span.getStart(), span.getEnd(), buffer.getColumnSpan(0, span)));
      IntSpan data = buffer.getDataRowRange();
      IntSpan rows = buffer.getRowInfoRange();
      // Sheet row 3 is the only row with values, and it is given as a sheet row. The row
      // attributes on sheet row 4 are given as 2, which is 4 minus the buffer's first row.
      assertEquals(List.of(3, 3, 2, 2), List.of(data.getStart(), data.getEnd(), rows.getStart(), rows.getEnd()));
      assertEquals(List.of(2, 1, 3, 2), List.of(buffer.getColumnInfo(0).getSpan(), buffer.getColumnInfo(1).getSpan(), buffer.getSourceRow(1), buffer.getSourceColumn(1)));
      // The merge B3:C3 is buffer-relative cells (0,0) to (0,1), so placing the buffer at (10,5)
      // puts the merge at (10,5) to (10,6).
      assertEquals(new CellRange(10, 5, 10, 6), buffer.getMergesAt(10, 5)[0]);
   }

   @Test
   void regionsAndRuleTables() {
      Region hole = new Region(0);
      hole.add(new CellRange(1, 1, 1, 1));
      Region rest = new Region(0);
      RegionUtils.subtract(new CellRange(0, 0, 2, 2), hole, rest);
      // Removing B2 from the 3x3 block leaves the full top row, the full bottom row, then the
      // cells left and right of the hole.
      assertEquals(List.of("A1:C1", "A3:C3", "A2", "C2"), List.of(rest.get(0).toString(), rest.get(1).toString(), rest.get(2).toString(), rest.get(3).toString()));
      RegionRuleTable table = new RegionRuleTable();
      table.addRegion(hole);
      table.addRegion(rest);
      RegionRule replacing = new RegionRule(7, 1, (byte)0, null);
      table.addRule(new RegionRule(7, 0, (byte)0, null), false);
      table.addRule(replacing, true);
      // After the second rule replaces the first, a single region remains, and the replacing
      // rule's region index goes from 1 to 0.
      assertEquals(List.of(1, List.of(replacing), 0), List.of(table.getRegionCount(), table.getRules(0), replacing.getRegionIndex()));
      assertEquals(rest, table.getRegion(0));
   }

   @Test
   void translateShiftsOnlyReferencesInsideTheBlock() {
      this.book.addSheet("Sheet2");
      byte[] formula = "A1+$B$2+SUM(A1:B2)+Sheet2!A1+SUM(A1:C3)+LOG10(B1)".getBytes(StandardCharsets.UTF_8);
      byte[] moved = FormulaTranslator.translate(this.book, formula, "Sheet1", "Sheet1", new CellRange(0, 0, 1, 1), "Sheet1", new CellRange(10, 10, 10, 10), false);
      // A1:B2 moved to K11 shifts references that lie wholly inside the block by 10 rows and 10
      // columns, absolute ones included. The Sheet2 reference and A1:C3, which extends past the
      // block, stay as they are.
      assertEquals("K11+$L$12+SUM(K11:L12)+Sheet2!A1+SUM(A1:C3)+LOG10(L11)", new String(moved, StandardCharsets.UTF_8));
   }
}
