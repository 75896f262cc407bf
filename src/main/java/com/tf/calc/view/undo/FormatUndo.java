package com.tf.calc.view.undo;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.base.CalcPropertyChangeEvent;
import com.tf.cvcalc.doc.RegionRuleTable;
import com.tf.cvcalc.doc.Selection;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Holds a copy of the region rule tables of some sheets. Undo and redo each put the held tables
 * back and hold the ones they replace, restore the selection and tell the listener.
 */
public class FormatUndo extends AbstractUndoableEdit {
   private final PropertyChangeListener listener;
   private final CalcSheet sheet;
   private final Selection selection;
   private final Map<CalcSheet, RegionRuleTable> tables = new LinkedHashMap<>();

   public FormatUndo(PropertyChangeListener listener, CalcSheet sheet, Selection selection, List<CalcSheet> sheets) {
      this.listener = listener;
      this.sheet = sheet;
      this.selection = selection.copy();
      for(CalcSheet s : sheets) {
         this.tables.put(s, s.getRegionRules().copy());
      }
   }

   @Override
   public void undo() {
      super.undo();
      this.swap();
   }

   @Override
   public void redo() {
      super.redo();
      this.swap();
   }

   private void swap() {
      this.tables.replaceAll((s, held) -> {
         RegionRuleTable current = s.getRegionRules();
         s.setRegionRules(held);
         return current;
      });
      this.sheet.setSelection(this.selection.copy());
      this.listener.propertyChange(new CalcPropertyChangeEvent(this.sheet, "regionRules", null, null));
   }
}
