/*
 * Builds the total row for a paged, grouped report and pushes it to the client. The model's
 * per-field totals and formatted totals are wrapped in SummaryEvent objects, and a report plugin
 * proxy may change them. They are then collapsed into a map from field key to formatted value.
 * That map is queued as a client control call, and the view's accumulated action result is sent
 * over the message channel to the report's root page.
 */
package kd.bos.report.summate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.pushservice.WebSocketIdReader;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.sdk.annotation.SdkInternal;

/**
 * @Description 分页分组汇总计算总计
 */
public class ReportCalculateTotal {

    private IClientViewProxy clientViewProxy;

    private ReportList reportList;

    public ReportCalculateTotal(ReportList reportList, IClientViewProxy clientViewProxy) {
        this.reportList = reportList;
        this.clientViewProxy = clientViewProxy;
    }

    @SdkInternal
    public void getSumData() {
        List<SummaryEvent> summaryEvents = new ArrayList<>(16);
        //获取所有合计字段
        AbstractReportListModel model = reportList.getAbstractReportModel();
        Map<String, Object> summaryValueMap = model.getSummaryValueMap();
        // Each event carries the model's total and its formatted value, as the synchronous total row
        // does, so plugins adjust real figures and a field no plugin handles is still sent.
        Map<String, Object> formatSummaryValueMap = model.formatSummaryValue();
        for (String fieldKey : summaryValueMap.keySet()) {
            SummaryEvent summaryEvent = new SummaryEvent();
            summaryEvent.setColumnName(fieldKey);
            summaryEvent.setSrcSummaryValue(summaryValueMap.get(fieldKey));
            summaryEvent.setFormatSummaryValue(formatSummaryValueMap.get(fieldKey));
            summaryEvents.add(summaryEvent);
        }
        //获取插件
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy) reportList.getView().getService(FormViewPluginProxy.class);
        // Only a ReportViewPluginProxy gets the events. With any other proxy the events go out
        // exactly as built from the model.
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).setFloatButtomData(summaryEvents);
        }

        //组装前端需要的数据
        formatSummaryValueMap = new HashMap<>(summaryEvents.size());
        // The map is rebuilt from the events, so any formatted value a plugin replaced is what
        // reaches the client. A field whose formatted value is null is still sent as a key.
        for (SummaryEvent summaryEvent : summaryEvents) {
            formatSummaryValueMap.put(summaryEvent.getColumnName(), summaryEvent.getFormatSummaryValue());
        }
        //有合计数据就发送
        if (!formatSummaryValueMap.isEmpty()) {

            // Order matters here. The control call and the form actions are recorded on the proxy
            // first, and only then is getActionResult read. That way the message carries both.
            clientViewProxy.invokeControlMethod(reportList.getKey(), "setFloatButtomData", new Object[]{formatSummaryValueMap});
            reportList.getView().sendFormAction(reportList.getView());

            sendMessage(clientViewProxy.getActionResult());
        }

    }

    /**
     * Sends the serialized actions only when the root page id is non-blank and is one of the
     * websocket ids of the current account and global session. Otherwise nothing is sent and no
     * error is raised.
     */
    private void sendMessage(List<Object> actions) {
        String rootPageId = reportList.getView().getFormShowParameter().getRootPageId();

        RequestContext rc = RequestContext.get();
        List<String> webSocketIds = WebSocketIdReader.getWebSocketIds(rc.getAccountId(), rc.getGlobalSessionId());

        Set<String> set = new HashSet<String>(webSocketIds);
        if (StringUtils.isNotBlank(rootPageId) && set.contains(rootPageId)) {
            MsgSendFactory.getSender().send(rootPageId, SerializationUtils.toJsonString(actions));
        }
    }
}
