/*
 * A typed list of compare-type models that adds no behaviour to ArrayList.
 */
package kd.bos.filter;

import java.util.ArrayList;

/**
 * 比较符定义的集合。
 */
public class CompareTypeModelCollection extends ArrayList<CompareTypeModel> {

	private static final long serialVersionUID = 1L;
}
