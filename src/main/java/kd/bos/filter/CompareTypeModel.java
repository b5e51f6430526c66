/*
 * Holds, in its own fields, the settings of a compare type: id, name, operate, whether input is
 * needed, multi-select, class name and input control type. It is filled from an existing
 * CompareType or through the setters. createCompareType turns it back into a new CompareType.
 */
package kd.bos.filter;

import kd.bos.entity.filter.CompareType;

/**
 * 比较符的定义：标识、名称、运算及取值方式，可据此生成比较符。
 */
public class CompareTypeModel {

	private String id;
	private String name;
	private String operate;
	/**
	 * Defaults to true, so a model made with the no-argument constructor needs input unless this
	 * is set to false.
	 */
	private boolean needInput = true;
	private boolean multi;
	private String className;
	private String inputCtlType;

	public CompareTypeModel() {
	}

	/**
	 * 由已有比较符生成定义
	 */
	public CompareTypeModel(CompareType compareType) {
		this.id = compareType.getId();
		this.name = compareType.getName();
		this.operate = compareType.getOperate();
		this.needInput = compareType.isNeedInput();
		this.multi = compareType.isMulti();
		this.className = compareType.getClassName();
		this.inputCtlType = compareType.getInputCtlType();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public boolean isNeedInput() {
		return needInput;
	}

	public void setNeedInput(boolean needInput) {
		this.needInput = needInput;
	}

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getInputCtlType() {
		return inputCtlType;
	}

	public void setInputCtlType(String inputCtlType) {
		this.inputCtlType = inputCtlType;
	}

	/**
	 * 按定义生成一个新的比较符
	 */
	public CompareType createCompareType() {
		// Id, name and operate go to the constructor and the other four settings go through
		// setters; each call builds a new instance, so changing one result does not touch another.
		CompareType compareType = new CompareType(id, name, operate);
		compareType.setNeedInput(needInput);
		compareType.setMulti(multi);
		compareType.setClassName(className);
		compareType.setInputCtlType(inputCtlType);
		return compareType;
	}
}
