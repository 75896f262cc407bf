/*
 * Lists rectangles of one sheet and tests other ranges and regions against them. contains asks
 * whether a range fits inside a single member rectangle, so a range covered only by two adjacent
 * members counts as not contained; containsRegion applies that test to each range. copy duplicates
 * each rectangle, while offset shifts the held rectangles in place, including ones shared with the
 * caller that added them.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranges of one sheet, given by its index in the workbook's sheet table.
 */
public class Region {
   private int sheetIndex;
   private final List<CellRange> ranges = new ArrayList<>();

   public Region(int sheetIndex) {
      this.sheetIndex = sheetIndex;
   }

   public void add(CellRange range) {
      this.ranges.add(range);
   }

   public void addAll(Region region) {
      // Shares the other region's range objects, so a later offset on either region moves them in
      // both.
      this.ranges.addAll(region.ranges);
   }

   public int size() {
      return this.ranges.size();
   }

   public CellRange get(int index) {
      return this.ranges.get(index);
   }

   public Region copy() {
      Region copy = new Region(this.sheetIndex);
      for(CellRange range : this.ranges) {
         copy.add(range.copy());
      }

      return copy;
   }

   public void offset(int rows, int columns) {
      for(CellRange range : this.ranges) {
         range.offset(rows, columns);
      }
   }

   public void setSheetIndex(int sheetIndex) {
      this.sheetIndex = sheetIndex;
   }

   /**
    * True when range lies inside one of this region's ranges.
    */
   public boolean contains(CellRange range) {
      return this.ranges.stream().anyMatch(r -> r.contains(range));
   }

   public boolean intersects(CellRange range) {
      return this.ranges.stream().anyMatch(r -> r.intersects(range));
   }

   public boolean containsRegion(Region region) {
      // A region with no ranges is contained, since allMatch over nothing is true.
      return region.ranges.stream().allMatch(this::contains);
   }

   public boolean intersectsRegion(Region region) {
      return region.ranges.stream().anyMatch(this::intersects);
   }
}
