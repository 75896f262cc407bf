/*
 * Holds a sheet's notes in insertion order. copy shares the Note objects with the original list,
 * and findInRange returns the notes whose whole range lies inside the given one.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public class NoteList {
   private final List<Note> notes = new ArrayList<>();

   public NoteList copy() {
      NoteList copy = new NoteList();
      copy.notes.addAll(this.notes);
      return copy;
   }

   public int size() {
      return this.notes.size();
   }

   public Note get(int index) {
      return this.notes.get(index);
   }

   public void remove(int index) {
      this.notes.remove(index);
   }

   public void add(Note note) {
      this.notes.add(note);
   }

   /**
    * The notes inside range.
    */
   public List<Note> findInRange(CellRange range) {
      List<Note> found = new ArrayList<>();
      for(Note note : this.notes) {
         // A note that only overlaps range's edge is left out.
         if (range.contains(note.getRange())) {
            found.add(note);
         }
      }

      return found;
   }
}
