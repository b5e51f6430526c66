package kd.bos.filter.mcontrol;

import kd.bos.filter.CommonFilterColumn;

/**
 * 移动端常用过滤列。
 */
public class MobCommonFilterColumn extends CommonFilterColumn {
}
