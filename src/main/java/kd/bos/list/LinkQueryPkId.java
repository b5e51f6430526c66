/*
 * Serializable value for one link-query target: a bill primary key, optionally with an entry
 * entity key and an entry primary key. LinkQueryPkIdCollection filters on the entry part only when
 * both of those are non-null.
 */
package kd.bos.list;

import java.io.Serializable;

/**
 * 联查的一条数据：单据主键，联查到分录时还有分录标识和分录主键。
 */
public class LinkQueryPkId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object pkId;
	private String entryEntity;
	private Object entryPkId;

	public LinkQueryPkId() {
	}

	public LinkQueryPkId(Object pkId) {
		this.pkId = pkId;
	}

	/**
	 * Use this form to narrow the target to one entry row; the other constructors leave the entry
	 * part null.
	 */
	public LinkQueryPkId(Object pkId, String entryEntity, Object entryPkId) {
		this.pkId = pkId;
		this.entryEntity = entryEntity;
		this.entryPkId = entryPkId;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	public Object getEntryPkId() {
		return entryPkId;
	}

	public void setEntryPkId(Object entryPkId) {
		this.entryPkId = entryPkId;
	}
}
