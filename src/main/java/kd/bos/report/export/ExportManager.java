/*
 * Runs report export for a ReportList and picks the large-data or the normal Excel exporter. For
 * stored files it records an attachment mapping through the app's dispatch service, then appends
 * an attachId and caches the export permission under that id for eight hours. Temporary download
 * links skip both steps. Failures are rethrown as KDBizException, and the page cache flag
 * isReportExport is reset to "false" whatever the outcome.
 */
package kd.bos.report.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.algo.AlgoException;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.FieldType;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mservice.attachment.SyncStatus;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

public class ExportManager {

	private ReportList reportList;

	private static final Log log = LogFactory.getLog(ExportManager.class);

	public ExportManager(ReportList reportList) {
		this.reportList = reportList;
	}

	public String exportExcel() {
		try {
			String path;
			if (this.reportList.getReportListProxy().getByBatchInfo().isLargeData())
				path = new LargeDataExcelExport(reportList).largeDataExportExcel();
			else {
				path = new NormalExcelExport(reportList).normalExportExcel();
			}
			// The mapping is written before attachId is appended, so its download URL lacks that
			// parameter.
			writeFileRight(path);
			path = embeddedPermissions(path);
			return path;
		} catch (AlgoException e) {
			String message = e.getMessage();

			log.error("报表导出报错", e);
			// An expired-cache message is replaced by a prompt to query again, and the result is
			// passed to loadKDString as the text.
			if (message.startsWith("Cache dataset not found or timed out: ")) {
				message = "界面访问超时，请重新查询或刷新。";
			}
			throw new KDBizException(ResManager.loadKDString(message, "ExportManager_0", "bos-form-core", new Object[0]));
		} catch (KDException e) {
			log.error("报表导出报错", e);
			// The cached progress for the page is set to 100 and carries the error message.
			ReportCacheManager.getInstance().getCache().setProgress(this.reportList.getView().getPageId(), 100);
			ReportCacheManager.getInstance().getCache().setExceptionMsg(this.reportList.getView().getPageId(),
					e.getMessage());
			throw new KDBizException(e.getMessage());
		} finally {
			// Runs on success and on failure alike.
			this.reportList.getView().getPageCache().put("isReportExport", "false");
		}
	}

	public String exportPdf(PaperSetting info, Map<String, Object> columnSetting) {
		return new NormalPdfExport(reportList).exportPdf(info, columnSetting);
	}

	/**
	 * Sends one AttachmentInfo flagged for mapping write to IAttachmentService's
	 * writeBillFileMapping.
	 */
	private void writeFileRight(String path) {
		// 写入导出文件的附件映射，临时文件下载链接除外
		if (StringUtils.isBlank(path) || path.contains("tempfile/download.do?configKey")) {
			return;
		}
		List<AttachmentInfo> attachmentInfoList = new ArrayList<>(1);
		AttachmentInfo attachmentInfo = new AttachmentInfo();
		attachmentInfo.setAppId(this.reportList.getView().getFormShowParameter().getAppId());
		attachmentInfo.setEntityNum(this.reportList.getView().getEntityId());
		attachmentInfo.setDownloadUrl(path);
		attachmentInfo.setSyncStatus(SyncStatus.Success);
		attachmentInfo.setFieldType(FieldType.ReportExportButton);
		attachmentInfo.setWriteMapping(true);
		attachmentInfoList.add(attachmentInfo);

		String appId = this.reportList.getView().getFormShowParameter().getServiceAppId();
		// The form's service app id is resolved first, and the DispatchService is then looked up
		// for that app.
		String serviceAppId = ServiceLookup.getServiceAppId(appId);
		DispatchService service = (DispatchService) ServiceLookup.lookup(DispatchService.class, serviceAppId);
		service.invoke("kd.bos.service.ServiceFactory", IAttachmentService.class.getSimpleName(),
				"writeBillFileMapping", new Object[] { attachmentInfoList });
	}

	private String embeddedPermissions(String path) {

		if (StringUtils.isNotBlank(path) && !path.contains("tempfile/download.do?configKey")) {
			IFormView view = reportList.getView();
			if (view instanceof IReportView) {
				IReportView reportView = (IReportView) view;
				String attachId = UUID.randomUUID().toString().replace("-", "");
				// For example, "…?x=1" becomes "…?x=1&attachId=" followed by 32 hex characters.
				// Views that are not IReportView get the path unchanged.
				path = String.format("%s&attachId=%s", path, attachId);

				// 将导出操作的权限项信息按attachId写入缓存
				if (reportView.getFormOperate() != null) {
					DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory()
							.getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
					Map<String, Object> refEntitiyMap = new HashMap<>(2);
					refEntitiyMap.put("logEntityNum", "report_export");
					refEntitiyMap.put("entityNum", view.getEntityId());
					refEntitiyMap.put("permissionItemId", reportView.getFormOperate().getPermissionItemId());
					// Stores JSON with logEntityNum "report_export", the entity number and the
					// operation's permission item id, with a lifetime of 8*3600 = 28800 seconds.
					distributeCache.put(attachId, SerializationUtils.toJsonString(refEntitiyMap), 8 * 3600);
				}
			}
		}
		return path;
	}

}
