package kd.bos.list;

/**
 * 模板控件标记：列表模板、过滤模板中由平台按模板元数据创建并绑定的控件（单据列表、过滤面板等）。
 */
public interface ITemplateControl {
}
