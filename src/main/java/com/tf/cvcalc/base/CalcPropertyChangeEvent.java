package com.tf.cvcalc.base;

import java.beans.PropertyChangeEvent;

/**
 * A change of a spreadsheet document, sent to a book view's change listener.
 */
public class CalcPropertyChangeEvent extends PropertyChangeEvent {
   public CalcPropertyChangeEvent(Object source, String name, Object oldValue, Object newValue) {
      super(source, name, oldValue, newValue);
   }
}
