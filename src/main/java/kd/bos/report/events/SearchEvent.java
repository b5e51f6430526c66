/*
 * Event fired by a report filter's search, carrying the query parameter to SearchListener.
 */
package kd.bos.report.events;

import java.util.EventObject;

import kd.bos.entity.report.ReportQueryParam;

/**
 * 过滤器查询事件
 */
public class SearchEvent extends EventObject {

    /**
     * EventObject is Serializable, hence this id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until a caller sets it; the constructor sets only the source.
     */
    private ReportQueryParam repotParam;

    public SearchEvent(Object source) {
        super(source);
    }

    public ReportQueryParam getRepotParam() {
        return repotParam;
    }

    public void setRepotParam(ReportQueryParam repotParam) {
        this.repotParam = repotParam;
    }
}
