package kd.bos.list;

/**
 * 列表列的序号类型：非序号列、单据序号列、分录序号列。
 */
public enum SeqColumnType {

	/**
	 * 普通列
	 */
	NotSeq,

	/**
	 * 单据（主实体）行序号，按行号显示，不对应字段
	 */
	EntitySeq,

	/**
	 * 分录序号，对应分录的 seq 字段，如 "entryentity.seq"
	 */
	EntryEntitySeq
}
