/*
 * Snapshots a range of a sheet when constructed and answers every CellBuffer query from that
 * snapshot, never from the sheet again. Cells and row infos are keyed by offsets from the range's
 * top-left. Column infos, merges, array formulas and cell properties keep sheet coordinates and
 * are shifted only when they are read or pasted. The only later sheet access is in pasteExtras,
 * which writes cell properties to the sheets passed to it.
 */
package com.tf.calc.ctrl.edit;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.base.util.IntSpan;
import com.tf.cvcalc.doc.ArrayFormulaInfo;
import com.tf.cvcalc.doc.ArrayFormulaSet;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnInfoTable;
import com.tf.cvcalc.doc.RowInfo;
import com.tf.cvcalc.doc.util.Cell;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The cells, formats, rows, columns, merges, array formulas, defaults and cell properties of a
 * range of a sheet, copied when the buffer is made. Formula cells keep their source row and
 * column.
 */
public class SheetCellBuffer implements CellBuffer {
   /**
    * Every offset in this class is measured from this range's top-left, and getSourceRow and
    * getSourceColumn add that top-left back.
    */
   private final CellRange range;
   /**
    * False marks a cut; only then can pasteExtras clear the source's cell properties.
    */
   private final boolean copy;
   /**
    * Keyed by key(row offset, column offset), so iteration runs row by row and, within a row, by
    * column.
    */
   private final TreeMap<Integer, Cell> cells = new TreeMap<>();
   /**
    * Holds an entry only for rows that had attributes, keyed by row offset.
    */
   private final TreeMap<Integer, RowInfo> rowInfos = new TreeMap<>();
   /**
    * Unlike cells and rows, these entries stay under sheet column numbers, clipped to the range.
    */
   private final ColumnInfoTable columnInfos = new ColumnInfoTable();
   /**
    * Kept in sheet coordinates; getMergeCount also handles this being null.
    */
   private final CellRange[] merges;
   private final ArrayFormulaSet arrays;
   private final CalcSheet.Defaults defaults;
   /**
    * Keys are one-cell ranges in sheet coordinates; pasteExtras shifts them.
    */
   private final Map<CellRange, Object> properties;

   public SheetCellBuffer(CalcSheet sheet, CellRange range) {
      this(sheet, range, true);
   }

   /**
    * copy true copies the range; false cuts it, and pasteExtras may then clear the source.
    */
   public SheetCellBuffer(CalcSheet sheet, CellRange range, boolean copy) {
      this.range = range.copy();
      this.copy = copy;
      // Row attributes are read for every row of the range, but the cell scan is skipped for rows
      // outside the sheet's first and last used rows. On an empty sheet the last row is -1, so no
      // cells are scanned.
      for(int r = range.getFirstRow(); r <= range.getLastRow(); ++r) {
         RowInfo row = sheet.getRowAttributes(r);
         if (row != null) {
            // For a range starting at row 10, sheet row 12 is stored under offset 2.
            this.rowInfos.put(r - range.getFirstRow(), new RowInfo(row.getFormat(), row.getHeight(), row.getOptions()));
         }

         if (r < sheet.getFirstRow() || r > sheet.getLastRow()) {
            continue;
         }

         for(int c = range.getFirstColumn(); c <= range.getLastColumn(); ++c) {
            Cell cell = sheet.getCell(r, c);
            if (cell != null) {
               // For a range whose top-left is (10, 2), the cell at (12, 5) goes under key(2, 3) =
               // 2 * 256 + 3 = 515.
               this.cells.put(key(r - range.getFirstRow(), c - range.getFirstColumn()), (Cell)cell.clone());
            }
         }
      }

      // Each ColumnInfo covers a run of columns, so one entry is stored per run, clipped at the
      // range's last column. c then jumps to the run's end, and ++c moves past it. For example, a
      // run of 2..9 in a range of 0..5 stores span(2, 5) and ends the loop.
      for(int c = range.getFirstColumn(); c <= range.getLastColumn(); ++c) {
         ColumnInfo info = sheet.getColumnInfos().get(c);
         if (info != null) {
            this.columnInfos.put(info.span(c, Math.min(info.getLastColumn(), range.getLastColumn())));
            c = Math.min(info.getLastColumn(), range.getLastColumn());
         }
      }

      // Only merges touching the range are kept, still in sheet coordinates.
      this.merges = sheet.getMergedCells().findMerges(range).getIntersecting(range);
      this.arrays = sheet.getArrayFormulas().getIntersecting(range);
      this.defaults = new CalcSheet.Defaults(sheet.getDefaultFormat(), sheet.getDefaultRowHeight(), sheet.getDefaultRowOptions());
      // Takes only properties whose one-cell range lies inside the range.
      this.properties = sheet.getCellProperties().findInRange(range);
   }

   /**
    * Packs the row above the low 8 bits and the column into them, so columns must stay within
    * 0..255 for keys to be distinct. getDataRowRange and getColumnSpan unpack a key with >> 8 and
    * & 255.
    */
   private static int key(int row, int column) {
      return row << 8 | column;
   }

   @Override
   public int getRowCount() {
      return this.range.getRowCount();
   }

   @Override
   public int getColumnCount() {
      return this.range.getColumnCount();
   }

   @Override
   public int getFirstRow() {
      return this.range.getFirstRow();
   }

   @Override
   public int getFirstColumn() {
      return this.range.getFirstColumn();
   }

   @Override
   public int getLastColumn() {
      return this.range.getLastColumn();
   }

   @Override
   public int getSourceRow(int row) {
      return this.range.getFirstRow() + row;
   }

   @Override
   public int getSourceColumn(int column) {
      return this.range.getFirstColumn() + column;
   }

   @Override
   public Cell getCell(int row, int column) {
      return this.cells.get(key(row, column));
   }

   @Override
   public short getCellFormat(int row, int column) {
      // A position with no cell reports format 0.
      Cell cell = this.getCell(row, column);
      return cell == null ? 0 : cell.getFormat();
   }

   @Override
   public RowInfo getRowInfo(int row) {
      return this.rowInfos.get(row);
   }

   /**
    * The info of that column and the columns after it that share it within the range.
    */
   @Override
   public ColumnInfo getColumnInfo(int column) {
      // The table is looked up by sheet column. The returned span starts at that column and ends
      // where the stored run ends, which was already clipped to the range at construction.
      ColumnInfo info = this.columnInfos.get(this.getSourceColumn(column));
      return info == null ? null : info.span(this.getSourceColumn(column), info.getLastColumn());
   }

   @Override
   public IntSpan getRowInfoRange() {
      // The empty case is returned as first 0, last -1, so a first..last loop over it runs zero
      // times.
      return this.rowInfos.isEmpty() ? new IntSpan(0, -1) : new IntSpan(this.rowInfos.firstKey(), this.rowInfos.lastKey());
   }

   @Override
   public IntSpan getDataRowRange() {
      // Keys sort row-major, so the first and last keys hold the lowest and highest row offsets,
      // which are then turned into sheet rows.
      return this.cells.isEmpty() ? null : new IntSpan(this.getSourceRow(this.cells.firstKey() >> 8), this.getSourceRow(this.cells.lastKey() >> 8));
   }

   @Override
   public boolean getColumnSpan(int row, IntSpan span) {
      // Keys from key(row, 0) up to, but not including, key(row + 1, 0) are exactly that row's
      // cells. For row 2 that is 512..767.
      SortedMap<Integer, Cell> cellsOfRow = this.cells.subMap(key(row, 0), key(row + 1, 0));
      if (cellsOfRow.isEmpty()) {
         return false;
      }

      // The low 8 bits of the first and last keys give the row's leftmost and rightmost column
      // offsets.
      span.set(cellsOfRow.firstKey() & 255, cellsOfRow.lastKey() & 255);
      return true;
   }

   @Override
   public CalcSheet.Defaults getSheetDefaults() {
      return this.defaults;
   }

   @Override
   public ArrayFormulaInfo getArrayFormula(int row, int column) {
      // The offsets are turned into sheet coordinates because the arrays keep their source ranges.
      // When several arrays cover the cell, the scan returns the first one.
      for(int i = 0; i < this.arrays.size(); ++i) {
         if (this.arrays.get(i).getRange().containsCell(this.getSourceRow(row), this.getSourceColumn(column))) {
            return this.arrays.get(i);
         }
      }

      return null;
   }

   @Override
   public int getMergeCount() {
      return this.merges == null ? 0 : this.merges.length;
   }

   @Override
   public CellRange[] getMergesAt(int row, int column) {
      // Each merge is copied and shifted by the distance from the range's top-left to (row,
      // column). With a top-left of (10, 2) and a target of (20, 5), a merge of (11, 3)-(12, 4)
      // becomes (21, 6)-(22, 7).
      CellRange[] moved = new CellRange[this.getMergeCount()];
      for(int i = 0; i < moved.length; ++i) {
         moved[i] = this.merges[i].copy();
         moved[i].offset(row - this.range.getFirstRow(), column - this.range.getFirstColumn());
      }

      return moved;
   }

   @Override
   public void pasteExtras(CalcSheet source, CalcSheet target, int row, int column, boolean clearSource, CellRange excluded) {
      // The source is cleared before the puts, so when source and target are the same sheet,
      // properties just placed inside the old range are not removed again.
      if (clearSource && !this.copy) {
         source.getCellProperties().clear(this.range, excluded, source);
      }

      // Each property is shifted by its offset from the range's top-left, and any that land inside
      // excluded are skipped.
      this.properties.forEach((cell, property) -> {
         int r = row + cell.getFirstRow() - this.range.getFirstRow();
         int c = column + cell.getFirstColumn() - this.range.getFirstColumn();
         if (excluded == null || !excluded.containsCell(r, c)) {
            target.getCellProperties().put(r, c, property);
         }
      });
   }
}
