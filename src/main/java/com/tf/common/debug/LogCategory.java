/*
 * Categories for DebugLog; each value's name appears in the printed tag.
 */
package com.tf.common.debug;

public enum LogCategory {
   CALC
}
