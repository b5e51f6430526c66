// Stand-in for the platform's scroll-loading listener of a list.
package kd.bos.form.events;

public interface ScrollListListener {

    void scroll(ScrollListEvent e);
}
