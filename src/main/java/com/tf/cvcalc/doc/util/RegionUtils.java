/*
 * Computes range minus the rectangles of a region as non-overlapping rectangles appended to out.
 */
package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Region;
import java.util.ArrayList;
import java.util.List;

public final class RegionUtils {
   private RegionUtils() {
   }

   /**
    * Adds to out the rectangles of range that no range of region covers.
    */
   public static void subtract(CellRange range, Region region, Region out) {
      List<CellRange> pieces = new ArrayList<>();
      pieces.add(range.copy());
      // Each region rectangle cuts every current piece into up to four parts around the overlap:
      // full-width strips above and below, then side strips limited to the overlap's rows. This
      // keeps the pieces disjoint.
      for(int i = 0; i < region.size(); ++i) {
         CellRange cut = region.get(i);
         List<CellRange> rest = new ArrayList<>();
         for(CellRange p : pieces) {
            if (!p.intersects(cut)) {
               rest.add(p);
               continue;
            }

            // Piece A1:C3 cut by B2 yields the top strip A1:C1, the bottom strip A3:C3, the left
            // strip A2 and the right strip C2.
            int top = Math.max(p.getFirstRow(), cut.getFirstRow());
            int bottom = Math.min(p.getLastRow(), cut.getLastRow());
            if (p.getFirstRow() < top) {
               rest.add(new CellRange(p.getFirstRow(), p.getFirstColumn(), top - 1, p.getLastColumn()));
            }

            if (p.getLastRow() > bottom) {
               rest.add(new CellRange(bottom + 1, p.getFirstColumn(), p.getLastRow(), p.getLastColumn()));
            }

            if (p.getFirstColumn() < cut.getFirstColumn()) {
               rest.add(new CellRange(top, p.getFirstColumn(), bottom, cut.getFirstColumn() - 1));
            }

            if (p.getLastColumn() > cut.getLastColumn()) {
               rest.add(new CellRange(top, cut.getLastColumn() + 1, bottom, p.getLastColumn()));
            }
         }

         pieces = rest;
      }

      // Pieces come out in the order the cuts produced them; a fully covered range adds nothing.
      for(CellRange p : pieces) {
         out.add(p);
      }
   }
}
