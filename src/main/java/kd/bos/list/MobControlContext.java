/*
 * Extends ControlContext with the entry entities of the mobile filter-and-sort control. The list
 * starts empty and the setter replaces it whole.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntryEntityDto;

/**
 * 移动端过滤排序控件与列表共享的上下文：另记过滤排序控件的分录。
 */
public class MobControlContext extends ControlContext {

	private List<EntryEntityDto> mobFilterSortEntryEntityDtos = new ArrayList<>();


	public void setMobFilterSortEntryEntityDtos(List<EntryEntityDto> mobFilterSortEntryEntityDtos) {
		this.mobFilterSortEntryEntityDtos = mobFilterSortEntryEntityDtos;
	}
}
