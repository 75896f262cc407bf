package com.tf.cvcalc.doc;

/**
 * A rule, such as a conditional format, on one region of its sheet's RegionRuleTable. Its formulas
 * are formula texts in UTF-8, null when unused. The direction is 0, 1 for rows or 2 for columns.
 */
public class RegionRule {
   private int id;
   private int regionIndex;
   private final byte direction;
   private byte[] formula1;
   private byte[] formula2;
   private byte[] formula3;

   public RegionRule(int id, int regionIndex, byte direction, byte[] formula1) {
      this.id = id;
      this.regionIndex = regionIndex;
      this.direction = direction;
      this.formula1 = formula1;
   }

   public RegionRule copy() {
      RegionRule copy = new RegionRule(this.id, this.regionIndex, this.direction, this.formula1);
      copy.formula2 = this.formula2;
      copy.formula3 = this.formula3;
      return copy;
   }

   public int getId() {
      return this.id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public int getRegionIndex() {
      return this.regionIndex;
   }

   public void setRegionIndex(int regionIndex) {
      this.regionIndex = regionIndex;
   }

   public byte getDirection() {
      return this.direction;
   }

   public byte[] getFormula1() {
      return this.formula1;
   }

   public void setFormula1(byte[] formula) {
      this.formula1 = formula;
   }

   public byte[] getFormula2() {
      return this.formula2;
   }

   public void setFormula2(byte[] formula) {
      this.formula2 = formula;
   }

   public byte[] getFormula3() {
      return this.formula3;
   }

   public void setFormula3(byte[] formula) {
      this.formula3 = formula;
   }
}
