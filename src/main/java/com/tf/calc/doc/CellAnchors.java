/*
 * Named cell ranges on a sheet, kept in insertion order, that moveRange can carry from one sheet
 * to another.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;
import java.util.LinkedHashMap;
import java.util.Map;

public class CellAnchors {
   private final Map<String, CellRange> anchors = new LinkedHashMap<>();

   public CellAnchors copy() {
      CellAnchors copy = new CellAnchors();
      copy.anchors.putAll(this.anchors);
      return copy;
   }

   public void put(String name, CellRange range) {
      this.anchors.put(name, range);
   }

   public CellRange get(String name) {
      return this.anchors.get(name);
   }

   /**
    * Moves the anchors of sourceSheet inside sourceRange to the same place in pasteRange, here on
    * targetSheet.
    */
   public void moveRange(CalcSheet sourceSheet, CellRange sourceRange, CalcSheet targetSheet, CellRange pasteRange) {
      // The source sheet's map is used directly, so the moved names are taken out of it.
      Map<String, CellRange> source = sourceSheet.getCellAnchors().anchors;
      Map<String, CellRange> moved = new LinkedHashMap<>();
      source.forEach((name, range) -> {
         // Only anchors lying wholly inside sourceRange move; ones that merely overlap it stay.
         if (sourceRange.contains(range)) {
            CellRange target = range.copy();
            // Each moved anchor shifts by the distance between the two ranges' top-left cells;
            // with sourceRange at (2, 2) and pasteRange at (5, 3), an anchor at (3, 4) lands at
            // (6, 5).
            target.offset(pasteRange.getFirstRow() - sourceRange.getFirstRow(), pasteRange.getFirstColumn() - sourceRange.getFirstColumn());
            moved.put(name, target);
         }
      });
      // Names are removed after iteration, not during forEach. They are removed before the puts,
      // so when both sheets are the same object the moved anchors survive.
      source.keySet().removeAll(moved.keySet());
      this.anchors.putAll(moved);
   }
}
