package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IntSpan;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A sheet's column infos, kept apart from each other and keyed by their first column.
 */
public class ColumnInfoTable {
   private final TreeMap<Integer, ColumnInfo> infos = new TreeMap<>();

   public ColumnInfoTable copy() {
      ColumnInfoTable copy = new ColumnInfoTable();
      copy.infos.putAll(this.infos);
      return copy;
   }

   public ColumnInfo get(int column) {
      java.util.Map.Entry<Integer, ColumnInfo> entry = this.infos.floorEntry(column);
      return entry != null && entry.getValue().getLastColumn() >= column ? entry.getValue() : null;
   }

   /**
    * Adds info; the parts of other infos that it covers are dropped.
    */
   public void put(ColumnInfo info) {
      for(ColumnInfo old : new ArrayList<>(this.infos.headMap(info.getLastColumn(), true).values())) {
         if (old.getLastColumn() >= info.getFirstColumn()) {
            this.infos.remove(old.getFirstColumn());
            if (old.getFirstColumn() < info.getFirstColumn()) {
               this.infos.put(old.getFirstColumn(), old.span(old.getFirstColumn(), info.getFirstColumn() - 1));
            }

            if (old.getLastColumn() > info.getLastColumn()) {
               this.infos.put(info.getLastColumn() + 1, old.span(info.getLastColumn() + 1, old.getLastColumn()));
            }
         }
      }

      this.infos.put(info.getFirstColumn(), info);
   }

   public void set(int column, ColumnInfo info) {
      this.put(info.span(column, column + info.getSpan() - 1));
   }

   /**
    * The columns of the span that have an info take format; the others keep the sheet's default.
    */
   public void setFormat(short format, IntSpan columns) {
      for(int c = columns.getStart(); c <= columns.getEnd(); ++c) {
         ColumnInfo info = this.get(c);
         if (info != null) {
            this.put(new ColumnInfo(c, c, info.getWidth(), info.getOptions(), format));
         }
      }
   }

   public void clear() {
      this.infos.clear();
   }
}
