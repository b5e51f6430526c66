package kd.bos.list.column;

/**
 * 由业务微服务提供比较类型与查询过滤的列（按列的类名）
 */
public enum ListColumnMeta {

	/**
	 * 审批人列：比较类型与过滤条件由工作流提供
	 */
	ApproverListColumn
}
