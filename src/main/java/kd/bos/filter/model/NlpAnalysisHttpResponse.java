/*
 * Holds the result of analysing a natural-language query: an error code and message, and a data
 * part with the filter conditions found and the original search text. Each FilterBean names a
 * field, a comparison, its identifier and the values to compare against. data stays null until
 * set, while the lists inside start empty.
 */
package kd.bos.filter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 自然语言查询的分析结果：错误码（0 为成功）和分析出的过滤条件。
 */
public class NlpAnalysisHttpResponse {

	private int errcode;

	private String errmsg;

	private DataBean data;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	/**
	 * 分析出的过滤条件及用户输入的原文。
	 */
	public static class DataBean {

		/**
		 * Starts empty, so a data part without conditions gives an empty list rather than null,
		 * unless setFilter passes null.
		 */
		private List<FilterBean> filter = new ArrayList<>();

		private String searchContent;

		public List<FilterBean> getFilter() {
			return filter;
		}

		public void setFilter(List<FilterBean> filter) {
			this.filter = filter;
		}

		public String getSearchContent() {
			return searchContent;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}

		/**
		 * 一个条件：字段、比较符（cp）、比较符标识（id）和取值。
		 */
		public static class FilterBean {

			private String field;

			private String cp;

			private String id;

			/**
			 * A condition can carry more than one value, and all values are kept as strings.
			 */
			private List<String> value = new ArrayList<>();

			public String getField() {
				return field;
			}

			public void setField(String field) {
				this.field = field;
			}

			public String getCp() {
				return cp;
			}

			public void setCp(String cp) {
				this.cp = cp;
			}

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public List<String> getValue() {
				return value;
			}

			public void setValue(List<String> value) {
				this.value = value;
			}
		}
	}
}
