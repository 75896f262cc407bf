package com.tf.cvcalc.doc;

/**
 * An array formula: one formula over a range, with its cached results.
 */
public interface ArrayFormulaInfo {
   CellRange getRange();

   String getFormula();

   Object getValue();
}
