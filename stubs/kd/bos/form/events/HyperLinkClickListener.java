// Stand-in for the platform's listener of hyperlink clicks on a grid's cells.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
