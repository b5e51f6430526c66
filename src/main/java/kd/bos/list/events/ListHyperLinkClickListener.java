/*
 * Single callback that receives a hyperlink click on a list cell.
 */
package kd.bos.list.events;

/**
 * 列表多超链接点击监听
 */
public interface ListHyperLinkClickListener {

	void hyperLinkClick(ListHyperLinkClickEvent evt);
}
