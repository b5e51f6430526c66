/*
 * Single callback through which a listener receives the arguments for creating the list data
 * provider.
 */
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

/**
 * 创建列表数据提供者监听：插件可替换列表取数的数据提供者
 */
public interface CreateListDataProviderListener {

	void createListDataProvider(BeforeCreateListDataProviderArgs args);
}
