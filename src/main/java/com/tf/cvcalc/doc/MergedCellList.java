/*
 * Keeps a sheet's merged-cell rectangles in insertion order and answers which of them touch, lie
 * inside or straddle a given range. Queries build a new list of the matching ranges through
 * select. The CellRange objects themselves are shared with this list, not copied. moveMerges puts
 * shifted copies in place of the moved ranges, so range objects handed out earlier keep their old
 * bounds.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class MergedCellList {
   private final List<CellRange> merges = new ArrayList<>();

   public MergedCellList copy() {
      return this.select(merge -> true);
   }

   private MergedCellList select(Predicate<CellRange> test) {
      MergedCellList list = new MergedCellList();
      for(CellRange merge : this.merges) {
         if (test.test(merge)) {
            list.merges.add(merge);
         }
      }

      return list;
   }

   /**
    * Gives null rather than an empty array when nothing matched, so callers test for null.
    */
   private static CellRange[] orNull(MergedCellList list) {
      return list.size() == 0 ? null : list.merges.toArray(new CellRange[0]);
   }

   /**
    * A merge crosses range when it shares a cell with it but sticks out past its edge; a merge
    * wholly inside does not cross. Merge B1:C1 against range A1:B1 crosses.
    */
   private static boolean crosses(CellRange merge, CellRange range) {
      return merge.intersects(range) && !range.contains(merge);
   }

   public boolean hasMerges(CellRange range) {
      return this.intersects(range);
   }

   /**
    * The merges that intersect range.
    */
   public MergedCellList getMergesIn(CellRange range) {
      return this.select(merge -> merge.intersects(range));
   }

   /**
    * The merges that lie inside range.
    */
   public MergedCellList findMerges(CellRange range) {
      return this.select(range::contains);
   }

   public int size() {
      return this.merges.size();
   }

   public CellRange get(int index) {
      return this.merges.get(index);
   }

   public boolean intersects(CellRange range) {
      return this.merges.stream().anyMatch(merge -> merge.intersects(range));
   }

   public boolean hasPartialIntersection(CellRange range) {
      return this.merges.stream().anyMatch(merge -> crosses(merge, range));
   }

   /**
    * The merges crossing range's edge, or null when none does.
    */
   public CellRange[] getPartiallyIntersected(CellRange range) {
      return orNull(this.select(merge -> crosses(merge, range)));
   }

   /**
    * The merges intersecting range, or null when none does.
    */
   public CellRange[] getIntersecting(CellRange range) {
      return orNull(this.getMergesIn(range));
   }

   /**
    * Drops only merges lying wholly inside range; merges that merely overlap it stay.
    */
   public void removeMerges(CellRange range) {
      this.merges.removeIf(range::contains);
   }

   /**
    * Appends the ranges as given, without checking them against existing merges.
    */
   public void addMerges(CellRange[] ranges) {
      for(CellRange range : ranges) {
         this.merges.add(range);
      }
   }

   /**
    * The merges inside range move so that range's top-left lands at row, column.
    */
   public void moveMerges(CellRange range, int row, int column) {
      for(int i = 0; i < this.merges.size(); ++i) {
         if (range.contains(this.merges.get(i))) {
            // Copies before offsetting, so range objects returned by get or earlier queries keep
            // their bounds.
            CellRange moved = this.merges.get(i).copy();
            // Block A1:B3 moved to row 3, column 3 gives an offset of 3 and 3, so merge A2:B2
            // becomes D5:E5.
            moved.offset(row - range.getFirstRow(), column - range.getFirstColumn());
            this.merges.set(i, moved);
         }
      }
   }
}
