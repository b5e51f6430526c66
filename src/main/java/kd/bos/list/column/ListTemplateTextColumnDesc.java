/*
 * Renders a template column's cell by replacing each {field} in the template with that field's
 * value from the row.
 */
package kd.bos.list.column;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * 文字模板列的列描述：每行的单元格值为模板文字，其中的 {字段} 换成本行该字段的值。
 */
public class ListTemplateTextColumnDesc extends AbstractColumnDesc {

	/**
	 * Matches braces that hold at least one character and no braces, so "{}" stays literal and
	 * "{{a}}" keeps its outer braces.
	 */
	private static final Pattern FIELD = Pattern.compile("\\{([^{}]+)\\}");

	private final String templateText;

	public ListTemplateTextColumnDesc(String key, String fieldName, IDataEntityProperty srcFieldProp,
			String templateText) {
		super(key, fieldName, srcFieldProp);
		this.templateText = templateText;
	}

	public String getTemplateText() {
		return templateText;
	}

	/**
	 * 模板填入本行的值；本行没有的字段、空值都换成空串，例如"{billno}-{qty}"得到"B001-5"
	 */
	@Override
	public Object getValue(DynamicObject rowData) {
		if (templateText == null) {
			return "";
		}
		Matcher matcher = FIELD.matcher(templateText);
		StringBuffer text = new StringBuffer();
		while (matcher.find()) {
			String field = matcher.group(1).trim();
			Object value = null;
			// A name the row lacks renders as an empty string.
			if (rowData != null && rowData.containsProperty(field)) {
				value = rowData.get(field);
			}
			if (value instanceof DynamicObject) {
				// Basedata values show their primary key.
				value = ((DynamicObject) value).getPkValue();
			}
			// quoteReplacement keeps "$" and "\" in values literal instead of reading them as
			// group references.
			matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		// Copies the text after the last placeholder; a template with no placeholders comes back
		// unchanged.
		matcher.appendTail(text);
		return text.toString();
	}
}
