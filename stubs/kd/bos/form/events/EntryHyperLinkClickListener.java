// Stand-in for the platform's listener of hyperlink clicks in a detail (entry) grid.
package kd.bos.form.events;

public interface EntryHyperLinkClickListener {

    void hyperLinkClick(EntryHyperLinkClickEvent e);
}
