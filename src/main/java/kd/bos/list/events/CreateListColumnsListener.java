/*
 * Single callback through which a listener receives the arguments for list column creation.
 */
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListColumnsArgs;

/**
 * 创建列表列监听：插件可在列表列创建前增删列
 */
public interface CreateListColumnsListener {

	void createListColumns(BeforeCreateListColumnsArgs args);
}
