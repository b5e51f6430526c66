/*
 * Wraps the configured multi-currency fields as one collection property, "MulCurrencyFields",
 * whose items are MulCurrencyField. The getter returns the live list, so items can be added in
 * place, and the setter replaces the list, accepting null.
 */
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.datamodel.MulCurrencyField;

/**
 * 列表设计中配置的多币别分组合计字段集合。
 */
public class MulCurrencyFields implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<MulCurrencyField> mulCurrencyFields = new ArrayList<>();

	@CollectionPropertyAttribute(name = "MulCurrencyFields", collectionItemPropertyType = MulCurrencyField.class)
	public List<MulCurrencyField> getMulCurrencyFields() {
		return mulCurrencyFields;
	}

	public void setMulCurrencyFields(List<MulCurrencyField> mulCurrencyFields) {
		this.mulCurrencyFields = mulCurrencyFields;
	}
}
