package kd.bos.report;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

/**
 * 报表页面的视图。
 */
public interface IReportView extends IFormView {

    /**
     * 导出进度：已导出的行数
     */
    void setProgress(int progress);

    /**
     * 当前执行的操作
     */
    FormOperate getFormOperate();
}
