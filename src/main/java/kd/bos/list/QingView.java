package kd.bos.list;

/**
 * 轻分析视图：列表的分析（图表）视图，由轻分析服务按列表数据绘制。
 * 它是列表表格的一种，但不参与列表列的授权重排与明细分录设置，单据列表处理表格列时跳过它。
 */
public class QingView extends ListGridView {
}
