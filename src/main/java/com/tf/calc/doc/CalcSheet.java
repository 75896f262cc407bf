/*
 * Keeps all of a sheet's cells in one TreeMap under a packed row-and-column key, its row
 * attributes by row, and its column infos in a table. It owns separate objects for merges, array
 * formulas, notes, drawings, cell properties, anchors, region rules and pivots. Views subscribe as
 * property-change listeners and are told to repaint through fireChange. Row and column outlines
 * are created on demand and rebuilt whenever setContents replaces the contents.
 */
package com.tf.calc.doc;

import com.tf.calc.doc.pivot.PivotTableList;
import com.tf.cvcalc.base.util.IntSpan;
import com.tf.cvcalc.doc.ArrayFormulaSet;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnInfoTable;
import com.tf.cvcalc.doc.MergedCellList;
import com.tf.cvcalc.doc.NoteList;
import com.tf.cvcalc.doc.RegionRuleTable;
import com.tf.cvcalc.doc.Selection;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.util.Cell;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A sheet's cells, rows, columns and the objects attached to them. Cells are kept by row and
 * column; a row format of 0 means the row has none.
 */
public class CalcSheet extends Sheet {
   /**
    * The format, row height and row options that rows and columns without attributes take.
    */
   public record Defaults(short format, short rowHeight, short rowOptions) {
   }

   /**
    * Holds the sheet's current selection. copySelection hands out a copy rather than the stored
    * object.
    */
   public static class ViewSettings {
      private Selection selection = new Selection();

      public Selection copySelection() {
         return this.selection.copy();
      }
   }

   /**
    * The key is row << 8 | column, so TreeMap order is row-major and one row's cells form a
    * contiguous key range.
    */
   private TreeMap<Integer, Cell> cells = new TreeMap<>();
   /**
    * Entries exist only for rows given attributes, through getOrCreateRowAttributes or
    * setContents.
    */
   private TreeMap<Integer, CalcRowAttributes> rows = new TreeMap<>();
   private ColumnInfoTable columnInfos = new ColumnInfoTable();
   /**
    * The starting defaults are format 0, row height 255 and row options 0.
    */
   private Defaults defaults = new Defaults((short)0, (short)255, (short)0);
   private MergedCellList mergedCells = new MergedCellList();
   private ArrayFormulaSet arrayFormulas = new ArrayFormulaSet();
   private NoteList notes = new NoteList();
   private Drawings drawings = new Drawings();
   private CellProperties cellProperties = new CellProperties();
   private CellAnchors cellAnchors = new CellAnchors();
   private RegionRuleTable regionRules = new RegionRuleTable();
   private final PivotTableList pivotTables = new PivotTableList();
   private final ViewSettings viewSettings = new ViewSettings();
   private final CellFormatter cellFormatter = new CellFormatter(this);
   /**
    * Listeners registered here receive every fireChange event.
    */
   private final PropertyChangeSupport views = new PropertyChangeSupport(this);
   private boolean outlineEnabled;
   /**
    * Both outlines stay null until createRowOutline or createColumnOutline is called.
    */
   private Outline rowOutline;
   private Outline columnOutline;

   public CalcSheet(CalcWorkbook book, String name) {
      super(book, name);
   }

   /**
    * Same packing as SheetCellBuffer: row 3, column 5 gives 3 * 256 + 5 = 773, and columns must
    * stay within 0..255.
    */
   private static int key(int row, int column) {
      return row << 8 | column;
   }

   private SortedMap<Integer, Cell> rowsOf(int firstRow, int lastRow) {
      // The upper bound key(lastRow + 1, 0) is exclusive, so the view holds rows firstRow..lastRow
      // and all their columns. An inverted range returns an empty map instead of reaching subMap.
      return firstRow > lastRow ? Collections.emptySortedMap() : this.cells.subMap(key(firstRow, 0), key(lastRow + 1, 0));
   }

   public Cell getCell(int row, int column) {
      return this.cells.get(key(row, column));
   }

   public void setCell(int row, int column, Cell cell) {
      // Passing null deletes the position rather than storing an empty cell.
      if (cell == null) {
         this.cells.remove(key(row, column));
      } else {
         this.cells.put(key(row, column), cell);
      }
   }

   public void setCellValue(int row, int column, double value, short format) {
      this.setCell(row, column, new Cell(value, format));
   }

   public void setCellValue(int row, int column, boolean value, short format) {
      this.setCell(row, column, new Cell(value, format));
   }

   public void setCellValue(int row, int column, String value, short format) {
      this.setCell(row, column, new Cell(value, format));
   }

   public void setCellValue(int row, int column, byte error, short format) {
      this.setCell(row, column, new Cell(error, format));
   }

   /**
    * A position without a value keeps a non-zero format as a blank cell; 0 leaves it empty.
    */
   public void setCellFormat(int row, int column, short format) {
      Cell cell = this.getCell(row, column);
      // A cell holding a value keeps it and has format applied with mask 3.
      if (cell != null && !cell.isBlank()) {
         cell.applyFormat(this.getWorkbook(), 3, format, false);
      } else {
         // A blank cell or an empty position is replaced by a new blank cell, or is removed when
         // format is 0.
         this.setCell(row, column, format != 0 ? new Cell(null, format) : null);
      }
   }

   /**
    * True when no cell of range outside except holds a value; except may be null.
    */
   public boolean isRangeEmpty(CellRange range, CellRange except) {
      // Only the range's rows are scanned; columns are filtered per entry, and blank cells never
      // count as values.
      for(Map.Entry<Integer, Cell> entry : this.rowsOf(range.getFirstRow(), range.getLastRow()).entrySet()) {
         int row = entry.getKey() >> 8;
         int column = entry.getKey() & 255;
         if (range.containsColumn(column) && !entry.getValue().isBlank() && (except == null || !except.containsCell(row, column))) {
            return false;
         }
      }

      return true;
   }

   public List<FormulaCell> getFormulaCells() {
      List<FormulaCell> formulas = new ArrayList<>();
      for(Cell cell : this.cells.values()) {
         if (cell instanceof FormulaCell) {
            formulas.add((FormulaCell)cell);
         }
      }

      return formulas;
   }

   public int getFirstRow() {
      // An empty sheet reports row 0 here and -1 from getLastRow, so a loop from first to last
      // does nothing.
      return this.cells.isEmpty() ? 0 : this.cells.firstKey() >> 8;
   }

   public int getLastRow() {
      return this.cells.isEmpty() ? -1 : this.cells.lastKey() >> 8;
   }

   public int getFirstUsedRow(int firstColumn, int lastColumn) {
      // Keys ascend row by row, so the first key whose column is within bounds belongs to the
      // lowest such row. When no cell qualifies, the result is 0.
      for(int key : this.cells.keySet()) {
         if ((key & 255) >= firstColumn && (key & 255) <= lastColumn) {
            return key >> 8;
         }
      }

      return 0;
   }

   public int getLastUsedRow(int firstColumn, int lastColumn) {
      // Descending keys give the highest row first. When no cell lies in the columns, the result
      // is -1.
      for(int key : this.cells.descendingKeySet()) {
         if ((key & 255) >= firstColumn && (key & 255) <= lastColumn) {
            return key >> 8;
         }
      }

      return -1;
   }

   /**
    * Only cells, row attributes and column infos are dropped; merges, notes, drawings and the
    * other attached objects stay.
    */
   public void clearSheet() {
      this.cells.clear();
      this.rows.clear();
      this.columnInfos.clear();
   }

   public CalcRowAttributes getRowAttributes(int row) {
      return this.rows.get(row);
   }

   public CalcRowAttributes getOrCreateRowAttributes(int row) {
      // A missing row is created with format 0, meaning no row format, and the current default
      // height and options, then stored.
      return this.rows.computeIfAbsent(row, r -> new CalcRowAttributes(r, (short)0, this.defaults.rowHeight(), this.defaults.rowOptions()));
   }

   public short getRowFormat(int row) {
      CalcRowAttributes attributes = this.rows.get(row);
      return attributes == null ? 0 : attributes.getFormat();
   }

   public ColumnInfoTable getColumnInfos() {
      return this.columnInfos;
   }

   public short getColumnFormat(int column) {
      ColumnInfo info = this.columnInfos.get(column);
      // A column without info falls back to the sheet's default format, whereas getRowFormat
      // returns 0 for a row without attributes.
      return info == null ? this.defaults.format() : info.getFormat();
   }

   public short getDefaultFormat() {
      return this.defaults.format();
   }

   public short getDefaultRowHeight() {
      return this.defaults.rowHeight();
   }

   public short getDefaultRowOptions() {
      return this.defaults.rowOptions();
   }

   public void setSheetDefaults(Defaults defaults) {
      // Rows that already exist keep their attributes; only rows created later, and columns
      // without info, see the new defaults.
      this.defaults = defaults;
   }

   public ViewSettings getViewSettings() {
      return this.viewSettings;
   }

   public void setSelection(Selection selection) {
      // setViewSelection and setPaneSelection both end here and replace the same single selection.
      this.viewSettings.selection = selection;
   }

   public void setViewSelection(Selection selection) {
      this.setSelection(selection);
   }

   public void setPaneSelection(Selection selection) {
      this.setSelection(selection);
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      this.views.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      this.views.removePropertyChangeListener(listener);
   }

   void fireChange(String name, Object value) {
      // The old value is always null, so PropertyChangeSupport passes on every call, even when it
      // repeats the last value.
      this.views.firePropertyChange(name, null, value);
   }

   /**
    * Tells the views showing this sheet to repaint the rows first..last.
    */
   public void invalidateRows(int first, int last) {
      this.fireChange("rows", new IntSpan(first, last));
   }

   public boolean isOutlineEnabled() {
      return this.outlineEnabled;
   }

   public void setOutlineEnabled(boolean enabled) {
      this.outlineEnabled = enabled;
   }

   public Outline getRowOutline() {
      return this.rowOutline;
   }

   public Outline getColumnOutline() {
      return this.columnOutline;
   }

   public Outline createRowOutline() {
      // Later calls return the same instance until resetRowOutline drops it.
      if (this.rowOutline == null) {
         this.rowOutline = new Outline(this);
      }

      return this.rowOutline;
   }

   public Outline createColumnOutline() {
      if (this.columnOutline == null) {
         this.columnOutline = new Outline(this);
      }

      return this.columnOutline;
   }

   public void resetRowOutline() {
      this.rowOutline = null;
   }

   public void resetColumnOutline() {
      this.columnOutline = null;
   }

   public MergedCellList getMergedCells() {
      return this.mergedCells;
   }

   public CellFormatter getCellFormatter() {
      return this.cellFormatter;
   }

   public ArrayFormulaSet getArrayFormulas() {
      return this.arrayFormulas;
   }

   public NoteList getNotes() {
      return this.notes;
   }

   public PivotTableList getPivotTables() {
      return this.pivotTables;
   }

   public List<Shape> getShapes() {
      return this.drawings.getShapes();
   }

   public Drawings getDrawings() {
      return this.drawings;
   }

   public CellProperties getCellProperties() {
      return this.cellProperties;
   }

   public CellAnchors getCellAnchors() {
      return this.cellAnchors;
   }

   public RegionRuleTable getRegionRules() {
      return this.regionRules;
   }

   public void setRegionRules(RegionRuleTable regionRules) {
      this.regionRules = regionRules;
   }

   /**
    * A detached sheet holding a copy of this one's contents, for setContents to put back.
    */
   public CalcSheet copyContents() {
      // The copy is built directly with this sheet's workbook and name rather than through
      // CalcWorkbook.addSheet.
      CalcSheet copy = new CalcSheet((CalcWorkbook)this.getWorkbook(), this.getName());
      copy.setContents(this);
      return copy;
   }

   /**
    * Takes a copy of from's cells, rows, columns, defaults, merges, arrays, notes, shapes, cell
    * properties and anchors, and rebuilds the outlines this sheet has. Pivots and region rules
    * are not part of it.
    */
   public void setContents(CalcSheet from) {
      // Fresh maps filled with cloned cells and copied row attributes mean later edits to either
      // sheet do not reach the other.
      this.cells = new TreeMap<>();
      from.cells.forEach((key, cell) -> this.cells.put(key, (Cell)cell.clone()));
      this.rows = new TreeMap<>();
      from.rows.forEach((row, attributes) -> this.rows.put(row, attributes.copy()));
      this.columnInfos = from.columnInfos.copy();
      // Defaults is an immutable record, so both sheets can share it.
      this.defaults = from.defaults;
      this.mergedCells = from.mergedCells.copy();
      this.arrayFormulas = from.arrayFormulas.copy();
      this.notes = from.notes.copy();
      this.drawings = from.drawings.copy();
      this.cellProperties = from.cellProperties.copy();
      this.cellAnchors = from.cellAnchors.copy();
      // Outlines that exist are rebuilt from the new rows and columns across the whole sheet;
      // missing ones stay missing.
      if (this.rowOutline != null) {
         this.rowOutline.updateRows(0, this.getMaxRow());
      }

      if (this.columnOutline != null) {
         this.columnOutline.updateColumns(0, this.getMaxColumn());
      }
   }
}
