package com.tf.calc.ctrl.edit;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.base.util.IntSpan;
import com.tf.cvcalc.doc.ArrayFormulaInfo;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.RowInfo;
import com.tf.cvcalc.doc.util.Cell;

/**
 * A copy of a range of cells taken for a paste. Row and column arguments are offsets from the
 * range's top-left unless a method says otherwise.
 */
public interface CellBuffer {
   int getRowCount();

   int getColumnCount();

   int getFirstRow();

   int getFirstColumn();

   int getLastColumn();

   int getSourceRow(int row);

   int getSourceColumn(int column);

   Cell getCell(int row, int column);

   short getCellFormat(int row, int column);

   RowInfo getRowInfo(int row);

   ColumnInfo getColumnInfo(int column);

   /**
    * The offsets of the first and last rows having row info; empty when none has.
    */
   IntSpan getRowInfoRange();

   /**
    * The sheet rows of the first and last rows holding a cell, or null when none does.
    */
   IntSpan getDataRowRange();

   /**
    * Fills span with the first and last column offsets holding a cell in row; false when none.
    */
   boolean getColumnSpan(int row, IntSpan span);

   CalcSheet.Defaults getSheetDefaults();

   /**
    * The array formula, in source coordinates, covering that cell, or null.
    */
   ArrayFormulaInfo getArrayFormula(int row, int column);

   int getMergeCount();

   /**
    * The merges of the range, moved so that its top-left lands at row, column.
    */
   CellRange[] getMergesAt(int row, int column);

   /**
    * Puts the range's cell properties on target with the top-left at row, column, outside
    * excluded; clearSource first takes them off source.
    */
   void pasteExtras(CalcSheet source, CalcSheet target, int row, int column, boolean clearSource, CellRange excluded);
}
