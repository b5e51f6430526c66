/*
 * A static-only helper with a private constructor that turns the compare types of the filter
 * metadata into models.
 */
package kd.bos.filter;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.filter.CompareCategory;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;

/**
 * 读取比较符定义。
 */
final class CompareTypeQuery {

	private CompareTypeQuery() {
	}

	/**
	 * 过滤元数据中各分组的全部比较符，每个标识一条，按分组顺序
	 */
	static CompareTypeModelCollection getCompareTypeModelCollection() {
		CompareTypeModelCollection collection = new CompareTypeModelCollection();
		// The linked set remembers the ids already seen, and add returns false for a repeat:
		// categories [eq, ne] and [eq, gt] give eq, ne, gt.
		Set<String> ids = new LinkedHashSet<>();
		for (CompareCategory compareCategory : FilterMetadata.get().getCompareCategories()) {
			for (CompareType compareType : compareCategory.getCompareTypes()) {
				if (ids.add(compareType.getId())) {
					collection.add(new CompareTypeModel(compareType));
				}
			}
		}
		return collection;
	}
}
