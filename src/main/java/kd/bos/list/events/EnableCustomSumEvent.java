/*
 * Carries one flag for whether user custom summary is on. The constructor gives its starting
 * value, and listeners may overwrite it through setEnableCustomSum.
 */
package kd.bos.list.events;

import java.util.EventObject;

/**
 * 设置列表是否开启用户自定义汇总的事件。
 */
public class EnableCustomSumEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean enableCustomSum;

	public EnableCustomSumEvent(Object source, boolean enableCustomSum) {
		super(source);
		this.enableCustomSum = enableCustomSum;
	}

	public boolean isEnableCustomSum() {
		return enableCustomSum;
	}

	public void setEnableCustomSum(boolean enableCustomSum) {
		this.enableCustomSum = enableCustomSum;
	}
}
