/*
 * Gives a plugin the query parameter and lets it cancel the query.
 */
package kd.bos.report.events;

import kd.bos.entity.report.ReportQueryParam;

/**
 * 查询校验事件：插件可取消
 */
public class QueryEvent {

    private ReportQueryParam queryParam;
    /**
     * False until a handler sets it, so the query goes ahead by default.
     */
    private boolean cancel;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
