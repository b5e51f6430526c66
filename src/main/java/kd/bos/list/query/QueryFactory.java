package kd.bos.list.query;

/**
 * 列表查询方式：系统属性 list.query.sql 为 true 时所有列表以 SQL 子查询方式取数，否则按 ORM 先取主键再取行。
 */
public final class QueryFactory {

	/** 开启 SQL 子查询取数的系统属性 */
	public static final String SQL_QUERY_PROPERTY = "list.query.sql";

	private QueryFactory() {
	}

	/**
	 * 是否全局使用 SQL 子查询取列表数据
	 */
	public static boolean isSqlQuery() {
		// Read on every call, so changing the property takes effect at once. When it is absent or
		// not "true" (case-insensitive), the ORM path is used.
		return Boolean.parseBoolean(System.getProperty(SQL_QUERY_PROPERTY));
	}
}
