package kd.bos.filter.mcontrol;

/**
 * 移动端基础资料常用过滤列。
 */
public class MobCommonBaseDataFilterColumn extends MobCommonFilterColumn {
}
