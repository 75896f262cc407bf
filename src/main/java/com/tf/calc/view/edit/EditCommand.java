/*
 * Abstract base for editing commands: subclasses implement execute and the undo and transfer
 * hooks. fireFinished calls onFinish, which does nothing unless it is overridden.
 */
package com.tf.calc.view.edit;

import java.awt.datatransfer.Transferable;

/**
 * An editing command of a book view, run with execute.
 */
public abstract class EditCommand {
   protected Object args;

   public abstract boolean execute(ExecutionContext context);

   public abstract int getCommandType();

   public abstract String[] getSupportedFormats();

   protected abstract void setTransferable(Transferable data);

   protected abstract void createUndoEdit();

   protected void onFinish() {
   }

   protected void fireFinished() {
      this.onFinish();
   }
}
