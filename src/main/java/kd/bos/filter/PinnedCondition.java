/*
 * A plain holder for one selected condition: its field name, localized caption and chosen values.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 一条已选条件：字段、标题和所选的值（显示在过滤面板的已选区域）。
 */
public class PinnedCondition {

	private String fieldName;

	private LocaleString caption;

	/**
	 * Never null: it starts empty, and setValues replaces null with a new empty list, so callers
	 * can iterate without checks.
	 */
	private List<Object> values = new ArrayList<>();

	public PinnedCondition() {
	}

	public PinnedCondition(String fieldName, LocaleString caption, List<Object> values) {
		this.fieldName = fieldName;
		this.caption = caption;
		// Goes through setValues so the null rule also holds for objects built with this
		// constructor.
		setValues(values);
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values == null ? new ArrayList<>() : values;
	}
}
