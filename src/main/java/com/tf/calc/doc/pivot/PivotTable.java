package com.tf.calc.doc.pivot;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.doc.CellRange;

/**
 * A pivot table: where it stands on its sheet, and the range of data it summarises.
 */
public class PivotTable {
   public static class Source {
      private final CellRange range;

      public Source(CellRange range) {
         this.range = range;
      }

      public CellRange getRange() {
         return this.range;
      }
   }

   public static class Cache {
      private final Source source;

      public Cache(Source source) {
         this.source = source;
      }

      public Source getSource() {
         return this.source;
      }
   }

   private CalcSheet sheet;
   private CellRange location;
   private Cache cache;

   public PivotTable(CalcSheet sheet, CellRange location, CellRange sourceRange) {
      this.sheet = sheet;
      this.location = location;
      this.cache = new Cache(new Source(sourceRange));
   }

   public CalcSheet getSheet() {
      return this.sheet;
   }

   public CellRange getLocation() {
      return this.location;
   }

   public Cache getCache() {
      return this.cache;
   }

   public PivotTable copy() {
      return new PivotTable(this.sheet, this.location.copy(), this.cache.getSource().getRange().copy());
   }

   /**
    * Stands at location on sheet; the source range shifts by the same offset, as its data moved
    * with the table.
    */
   public void moveTo(CalcSheet sheet, CellRange location) {
      CellRange source = this.cache.getSource().getRange().copy();
      source.offset(location.getFirstRow() - this.location.getFirstRow(), location.getFirstColumn() - this.location.getFirstColumn());
      this.sheet = sheet;
      this.location = location;
      this.cache = new Cache(new Source(source));
   }
}
