package com.tf.calc.view.edit;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.pivot.PivotTable;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * A pivot table moved by a CellPasteCommand: undo puts the old one back on the source sheet in
 * place of the new one on the target sheet; redo the reverse.
 */
public class PivotMoveEdit extends AbstractUndoableEdit {
   private final CalcSheet sourceSheet;
   private final CalcSheet targetSheet;
   private final PivotTable newPivot;
   private final PivotTable oldPivot;

   public PivotMoveEdit(CellPasteCommand command, PivotTable newPivot, PivotTable oldPivot) {
      this.sourceSheet = command.sourceSheet;
      this.targetSheet = command.targetSheet;
      this.newPivot = newPivot;
      this.oldPivot = oldPivot;
   }

   @Override
   public void undo() {
      super.undo();
      this.targetSheet.getPivotTables().remove(this.newPivot);
      this.sourceSheet.getPivotTables().add(this.oldPivot);
   }

   @Override
   public void redo() {
      super.redo();
      this.sourceSheet.getPivotTables().remove(this.oldPivot);
      this.targetSheet.getPivotTables().add(this.newPivot);
   }
}
