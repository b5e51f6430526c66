/*
 * Builds the single floating bottom row of list totals from summary results. Each result becomes
 * one cell keyed by its field name, with dots turned into underscores. Unreadable fields are
 * masked before any formatting. The others take number precision from an earlier cached result and
 * drop trailing zeros for quantity fields, then are rendered through toString.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.QtyProp;

/**
 * 列表合计行的视图数据：把汇总结果组装成前端合计行（浮动底行）的单元格。
 */
final class SumDataViewHelper {

	/** 无权查看的字段在合计行中的显示 */
	static final String MASK = "******";

	private SumDataViewHelper() {
	}

	/**
	 * 组装合计行：一行，键为字段标识（"."换为"_"），值为格式化后的合计值。
	 * <ul>
	 * <li>缓存的合计结果（floatBottomData，首次查询时按用户格式得到）中有同一字段时，沿用其精度与格式；</li>
	 * <li>数量字段去掉末尾的0；</li>
	 * <li>不可读字段显示为 ******；</li>
	 * <li>多币别分组合计字段（showGroupSumFields）同样显示其总合计：汇总结果不按币别分组。</li>
	 * </ul>
	 * 没有汇总结果时返回空列表。
	 */
	static List<Map<String, Object>> assembleSumResults(List<SummaryResult> summaryResults,
			List<SummaryResult> floatBottomData, List<String> showGroupSumFields, Set<String> canNotReadFields,
			MainEntityType entityType) {
		List<Map<String, Object>> rows = new ArrayList<>(1);
		if (summaryResults == null || summaryResults.isEmpty()) {
			return rows;
		}
		// Indexed by field name; when floatBottomData repeats a name, the later entry wins.
		Map<String, SummaryResult> cached = new HashMap<>(16);
		if (floatBottomData != null) {
			for (SummaryResult summaryResult : floatBottomData) {
				cached.put(summaryResult.getFieldName(), summaryResult);
			}
		}
		Map<String, Object> sumRow = new LinkedHashMap<>(16);
		for (SummaryResult summaryResult : summaryResults) {
			String fieldName = summaryResult.getFieldName();
			if (fieldName == null) {
				continue;
			}
			// "entryentity.amount" becomes "entryentity_amount". A repeated field name overwrites
			// the earlier cell, which keeps its first position in the LinkedHashMap.
			String key = fieldName.replace('.', '_');
			// Checked first, so a masked field's precision is never read or changed.
			if (isCanNotRead(fieldName, canNotReadFields, entityType)) {
				sumRow.put(key, MASK);
				continue;
			}
			SummaryResult cachedResult = cached.get(fieldName);
			// Skips the copy when the cached entry is this same object or has no precision,
			// keeping the result's own precision.
			if (cachedResult != null && cachedResult != summaryResult && cachedResult.getNumberPrecision() != null) {
				summaryResult.setNumberPrecision(cachedResult.getNumberPrecision());
			}
			FilterField filterField = entityType == null ? null : FilterField.create(entityType, fieldName);
			if (filterField != null && filterField.getFieldProp() instanceof QtyProp
					&& summaryResult.getNumberPrecision() != null) {
				summaryResult.getNumberPrecision().setStripTrailingZeros(true);
			}
			sumRow.put(key, summaryResult.toString());
		}
		rows.add(sumRow);
		return rows;
	}

	private static boolean isCanNotRead(String fieldName, Set<String> canNotReadFields, MainEntityType entityType) {
		// With no restricted fields nothing is masked and no FilterField is built.
		if (canNotReadFields == null || canNotReadFields.isEmpty()) {
			return false;
		}
		if (canNotReadFields.contains(fieldName)) {
			return true;
		}
		FilterField filterField = entityType == null ? null : FilterField.create(entityType, fieldName);
		// Also masks a property whose source field key is in the set, even when the property path
		// itself is not.
		return filterField != null && canNotReadFields.contains(filterField.getSrcFieldKey());
	}
}
