package kd.bos.report;

import kd.bos.form.IFormView;

/**
 * 报表页面的视图。
 */
public interface IReportView extends IFormView {
}
