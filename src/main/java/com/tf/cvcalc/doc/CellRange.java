/*
 * Holds an inclusive rectangle of 0-based row and column bounds and answers geometric questions
 * about it: sizes, containment, overlap, and whether it spans a sheet's full row or column extent.
 * Instances are mutable. setRows, setColumns, offset, moveTo and setIntersection change them in
 * place, so any holder of the same object sees the change unless it copied first. Equality and
 * hashing use all four bounds, and toString builds A1-style text through columnName.
 */
package com.tf.cvcalc.doc;

/**
 * A rectangle of cells, inclusive and 0-based. A range whose first row or column lies past its
 * last contains no cell.
 */
public class CellRange {
   private int firstRow;
   private int firstColumn;
   private int lastRow;
   private int lastColumn;

   /**
    * Leaves all four bounds at 0, which is the single cell A1.
    */
   public CellRange() {
   }

   public CellRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
      this.firstRow = firstRow;
      this.firstColumn = firstColumn;
      this.lastRow = lastRow;
      this.lastColumn = lastColumn;
   }

   public int getFirstRow() {
      return this.firstRow;
   }

   public int getFirstColumn() {
      return this.firstColumn;
   }

   public int getLastRow() {
      return this.lastRow;
   }

   public int getLastColumn() {
      return this.lastColumn;
   }

   /**
    * A range with no cell gives zero or a negative count; rows 5..3 give 3 - 5 + 1 = -1.
    */
   public int getRowCount() {
      return this.lastRow - this.firstRow + 1;
   }

   public int getColumnCount() {
      return this.lastColumn - this.firstColumn + 1;
   }

   public CellRange copy() {
      return new CellRange(this.firstRow, this.firstColumn, this.lastRow, this.lastColumn);
   }

   public void setRows(int first, int last) {
      this.firstRow = first;
      this.lastRow = last;
   }

   public void setColumns(int first, int last) {
      this.firstColumn = first;
      this.lastColumn = last;
   }

   public boolean isSingleCell() {
      return this.firstRow == this.lastRow && this.firstColumn == this.lastColumn;
   }

   public boolean isWholeSheet(Sheet sheet) {
      return this.isWholeRows(sheet) && this.isWholeColumns(sheet);
   }

   /**
    * Whole columns means the range runs over every row, 0 through the sheet's max row. This is the
    * crosswise check to isWholeRows, which tests the column span.
    */
   public boolean isWholeColumns(Sheet sheet) {
      return this.firstRow == 0 && this.lastRow == sheet.getMaxRow();
   }

   public boolean isWholeRows(Sheet sheet) {
      return this.firstColumn == 0 && this.lastColumn == sheet.getMaxColumn();
   }

   public boolean exceedsRows(Sheet sheet) {
      return this.lastRow > sheet.getMaxRow();
   }

   public boolean exceedsColumns(Sheet sheet) {
      return this.lastColumn > sheet.getMaxColumn();
   }

   /**
    * Overlap is tested on both axes: on each, the larger first bound must not pass the smaller
    * last bound. Rows 0..2 and 2..5 meet at row 2; rows 0..2 and 3..5 do not. A range that
    * contains no cell of its own intersects nothing.
    */
   public boolean intersects(CellRange range) {
      return Math.max(this.firstRow, range.firstRow) <= Math.min(this.lastRow, range.lastRow)
         && Math.max(this.firstColumn, range.firstColumn) <= Math.min(this.lastColumn, range.lastColumn);
   }

   public boolean contains(CellRange range) {
      return this.firstRow <= range.firstRow && range.lastRow <= this.lastRow && this.firstColumn <= range.firstColumn && range.lastColumn <= this.lastColumn;
   }

   public boolean containsCell(int row, int column) {
      return this.containsRow(row) && this.containsColumn(column);
   }

   public boolean containsRow(int row) {
      return this.firstRow <= row && row <= this.lastRow;
   }

   public boolean containsColumn(int column) {
      return this.firstColumn <= column && column <= this.lastColumn;
   }

   /**
    * Becomes the overlap of a and b; where they do not meet, a range that contains no cell.
    */
   public void setIntersection(CellRange a, CellRange b) {
      // Each field is written once and reads only the matching bounds of a and b, so a or b may be
      // this range itself. For example, rows 0..2 against rows 5..6 give first 5 and last 2, a
      // range with no cell.
      this.firstRow = Math.max(a.firstRow, b.firstRow);
      this.firstColumn = Math.max(a.firstColumn, b.firstColumn);
      this.lastRow = Math.min(a.lastRow, b.lastRow);
      this.lastColumn = Math.min(a.lastColumn, b.lastColumn);
   }

   /**
    * Shifts in place and keeps the size. Negative values move up or left, and nothing clamps at 0
    * or at the sheet's limits.
    */
   public void offset(int rows, int columns) {
      this.setRows(this.firstRow + rows, this.lastRow + rows);
      this.setColumns(this.firstColumn + columns, this.lastColumn + columns);
   }

   /**
    * B2:C3 moved to row 10, column 0 is offset by 9 rows and -1 column, giving A11:B12.
    */
   public void moveTo(int row, int column) {
      this.offset(row - this.firstRow, column - this.firstColumn);
   }

   /**
    * The letters of a 0-based column: 0 is A, 26 is AA.
    */
   public static String columnName(int column) {
      String name = "";
      // Works in bijective base 26: c counts from 1, each step prepends the letter for (c-1)%26,
      // then c becomes (c-1)/26. Column 27 gives c=28, which yields 'B', then c=1, which yields
      // 'A', so the result is AB. A negative column skips the loop and yields no letters.
      for(int c = column + 1; c > 0; c = (c - 1) / 26) {
         name = (char)('A' + (c - 1) % 26) + name;
      }

      return name;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof CellRange r && r.firstRow == this.firstRow && r.firstColumn == this.firstColumn && r.lastRow == this.lastRow && r.lastColumn == this.lastColumn;
   }

   @Override
   public int hashCode() {
      // Mixes the same four bounds that equals compares, so equal ranges hash alike.
      return ((this.firstRow * 31 + this.firstColumn) * 31 + this.lastRow) * 31 + this.lastColumn;
   }

   /**
    * A1 for a single cell, else A1:B2.
    */
   @Override
   public String toString() {
      // Rows print 1-based, so row 0, column 2 is C1.
      String first = columnName(this.firstColumn) + (this.firstRow + 1);
      return this.isSingleCell() ? first : first + ":" + columnName(this.lastColumn) + (this.lastRow + 1);
   }
}
