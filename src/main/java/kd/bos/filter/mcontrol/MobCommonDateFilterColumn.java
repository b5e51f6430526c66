package kd.bos.filter.mcontrol;

/**
 * 移动端日期常用过滤列。
 */
public class MobCommonDateFilterColumn extends MobCommonFilterColumn {
}
