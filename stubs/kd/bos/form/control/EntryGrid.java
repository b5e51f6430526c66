// Stand-in for the platform's entry grid: the grid that edits an entry (the rows of a bill's entry) on a form.
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {
}
