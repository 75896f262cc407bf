package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-cell properties of a sheet, such as a hyperlink, keyed by the one-cell range.
 */
public class CellProperties {
   private final Map<CellRange, Object> properties = new LinkedHashMap<>();

   public CellProperties copy() {
      CellProperties copy = new CellProperties();
      copy.properties.putAll(this.properties);
      return copy;
   }

   public void put(int row, int column, Object property) {
      this.properties.put(new CellRange(row, column, row, column), property);
   }

   public Object get(int row, int column) {
      return this.properties.get(new CellRange(row, column, row, column));
   }

   public Map<CellRange, Object> findInRange(CellRange range) {
      Map<CellRange, Object> found = new LinkedHashMap<>();
      this.properties.forEach((cell, property) -> {
         if (range.contains(cell)) {
            found.put(cell, property);
         }
      });
      return found;
   }

   /**
    * Drops the properties in range outside excluded (which may be null) and repaints those rows
    * of sheet.
    */
   public void clear(CellRange range, CellRange excluded, CalcSheet sheet) {
      this.properties.keySet().removeIf(cell -> range.contains(cell) && (excluded == null || !excluded.contains(cell)));
      sheet.invalidateRows(range.getFirstRow(), range.getLastRow());
   }
}
