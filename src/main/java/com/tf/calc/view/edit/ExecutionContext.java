package com.tf.calc.view.edit;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.view.BookView;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a command runs: the target view, sheet and selected ranges, and the flags "silent" (no
 * questions or messages), "copy" and "undoable" (true unless set false), and "sourceSheet".
 */
public class ExecutionContext {
   private final Map<String, Object> values = new HashMap<>();

   public ExecutionContext(BookView bookView, Sheet sheet, CellRange... ranges) {
      this.put("bookView", bookView).put("sheet", sheet).put("ranges", ranges);
   }

   public ExecutionContext put(String key, Object value) {
      this.values.put(key, value);
      return this;
   }

   public Object get(String key) {
      return this.values.get(key);
   }

   public boolean isSilent() {
      return Boolean.TRUE.equals(this.values.get("silent"));
   }

   public boolean isCopy() {
      return Boolean.TRUE.equals(this.values.get("copy"));
   }

   public boolean isUndoable() {
      return !Boolean.FALSE.equals(this.values.get("undoable"));
   }

   public Sheet getSourceSheet() {
      return (Sheet)this.values.get("sourceSheet");
   }
}
