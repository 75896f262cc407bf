/*
 * Holds a sheet's regions and the rules that point at them by list index. addRule replaces any
 * rule with the same id and, when asked, calls refresh. refresh drops regions no rule refers to
 * and renumbers the rules' indices to match. Ids come from a static counter shared by every table;
 * addRule raises it past any id it is given, so nextId does not repeat one already added.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public class RegionRuleTable {
   /**
    * Static, so one counter serves all tables; ids are unique across sheets, not just within one
    * table.
    */
   private static int lastId;
   private final List<Region> regions = new ArrayList<>();
   private final List<RegionRule> rules = new ArrayList<>();

   public RegionRuleTable copy() {
      RegionRuleTable copy = new RegionRuleTable();
      for(Region region : this.regions) {
         copy.regions.add(region.copy());
      }

      for(RegionRule rule : this.rules) {
         copy.rules.add(rule.copy());
      }

      return copy;
   }

   public int getRegionCount() {
      return this.regions.size();
   }

   public Region getRegion(int index) {
      return this.regions.get(index);
   }

   /**
    * Matches on the rule's region index and returns a raw list whose elements are RegionRule
    * objects.
    */
   public List getRules(int index) {
      List found = new ArrayList();
      for(RegionRule rule : this.rules) {
         if (rule.getRegionIndex() == index) {
            found.add(rule);
         }
      }

      return found;
   }

   public int addRegion(Region region) {
      this.regions.add(region);
      // The returned index is what a RegionRule must carry to refer to this region, until refresh
      // renumbers the regions.
      return this.regions.size() - 1;
   }

   /**
    * A rule with rule's id is replaced by it; otherwise rule is added.
    */
   public void addRule(RegionRule rule, boolean refresh) {
      // Raising lastId here keeps nextId from handing out an id that was supplied from elsewhere.
      RegionRuleTable.lastId = Math.max(RegionRuleTable.lastId, rule.getId());
      this.rules.removeIf(r -> r.getId() == rule.getId());
      this.rules.add(rule);
      if (refresh) {
         this.refresh();
      }
   }

   /**
    * An id no rule added so far has, in any table.
    */
   public int nextId() {
      return ++RegionRuleTable.lastId;
   }

   /**
    * Drops the regions no rule is on and renumbers the rules' region indices.
    */
   public void refresh() {
      List<Region> used = new ArrayList<>();
      // Maps each old position to its new one. Entries for dropped regions stay 0, but no rule
      // reads them, because a dropped region has no rule.
      int[] newIndex = new int[this.regions.size()];
      // With regions 0, 1 and 2 and rules only on 0 and 2, the kept list is {0, 2} and region 2's
      // rules move to index 1.
      for(int i = 0; i < this.regions.size(); ++i) {
         if (!this.getRules(i).isEmpty()) {
            newIndex[i] = used.size();
            used.add(this.regions.get(i));
         }
      }

      for(RegionRule rule : this.rules) {
         // Every rule's index must be below the old region count, or this lookup throws.
         rule.setRegionIndex(newIndex[rule.getRegionIndex()]);
      }

      this.regions.clear();
      this.regions.addAll(used);
   }
}
