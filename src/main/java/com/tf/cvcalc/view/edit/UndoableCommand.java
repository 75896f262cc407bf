package com.tf.cvcalc.view.edit;

import javax.swing.undo.CompoundEdit;

/**
 * A command that records what it did; the taker ends the edit before adding it to an UndoManager.
 */
public interface UndoableCommand {
   CompoundEdit getUndoEdit();
}
