/*
 * Exports report list data to one or more Excel workbooks in batches and returns a download
 * address. normalExportExcel gets data either from the report plugin's export DataSets or from the
 * list model's cached rows. splitExcelExport then picks an ExportDataProvider and calls
 * largeDataExportExcelPerBatch once per file; each call writes up to the per-file row limit into a
 * streaming workbook and uploads it. getExportColumn prepares the columns once, applying user
 * formats, the user's column order and hidden flags, which reach the exporter through a shared
 * map. Progress goes to the report cache between batches, a stop flag in the distributed page
 * cache can end a batch, and the plugin DataSets are closed when the export ends.
 */
package kd.bos.report.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportExportDataResult;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.sdk.annotation.SdkInternal;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Relies on state not declared in this class (reportList, reportListProxy, exportDataProvider,
 * exportInitializeEvent, log), which the export steps below read and set in turn.
 */
public class NormalExcelExport extends AbstractReportExport {

	/**
	 * Only stores the report list; the proxy and the data provider are assigned later, during
	 * normalExportExcel and splitExcelExport.
	 */
	public NormalExcelExport(ReportList reportList) {
		super();
		this.reportList = reportList;
	}

	/**
	 * 导出执行入口，按分段方式导出excel。
	 */
	@SdkInternal
	protected String normalExportExcel() {
		// exportDataSet stays null when the property bos.reportList.exportFormDataSet is anything
		// but "true" (case-insensitive, default "true") or when the plugin yields nothing; the
		// cached grid rows are then used instead.
		List<ReportExportDataResult> exportDataSet = null;
		// The proxy must be set before splitExcelExport, which reads columns, formats and user
		// grid rows through it.
		reportListProxy = getReportListProxy();
		if (Boolean.parseBoolean(System.getProperty("bos.reportList.exportFormDataSet", "true"))) {
			exportDataSet = doQueryExportData();
		}
		AbstractReportListModel listModel = reportList.getAbstractReportModel();
		// The export stops with a message only when there is no plugin data and the grid is empty;
		// a non-null plugin list, even an empty one, goes on.
		if (exportDataSet == null && listModel.getRowCount() == 0) {
			reportList.getView().showMessage(ResManager.loadKDString("没有可以引出的数据，请先查询后再引出。", "ReportList_0",
					"bos-form-core", new Object[0]));
			return "";
		}
		// The finally closes every plugin DataSet whether the export returns or throws; null
		// results and null DataSets are skipped.
		try {
			return splitExcelExport(listModel, exportDataSet);
		} finally {
			if (!CollectionUtils.isEmpty(exportDataSet)) {
				for (ReportExportDataResult dataSet : exportDataSet) {
					if (dataSet != null && dataSet.getDataSet() != null) {
						dataSet.getDataSet().close();
					}
				}
			}
		}
	}

	private List<ReportExportDataResult> doQueryExportData() {
		// Rebuilds the report plugin from the cached task parameters so its export hooks can
		// produce DataSets outside the grid; returns null when no parameters or no plugin class
		// name are cached for this page and control.
		final String pageId = reportList.getView().getPageId();
		ReportTaskParam param = reportList.getReportCache().getReportTaskParam(pageId, reportList.getKey());
		if (param == null) {
			return null;
		}
		String pluginClassName = param.getPluginClassName();
		if (StringUtils.isEmpty(pluginClassName)) {
			return null;
		}
		// Each export gets a fresh plugin instance from the no-arg constructor; failure is
		// reported as reportPluginInitError.
		Class<?> reportPluginClass = TypesContainer.getOrRegister(pluginClassName);
		AbstractReportListDataPlugin reportPlugin;
		try {
			reportPlugin = (AbstractReportListDataPlugin) reportPluginClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new KDException(e, BosErrorCode.reportPluginInitError,
					new Object[] { ResManager.loadKDString("报表查询插件初始化异常：{0}。", "ReportList_5", "bos-form-core",
							new Object[] { reportPluginClass }) });
		}
		ReportQueryParam queryParam;
		Object selectedObj;
		try {
			// The reflective field access inside these calls can fail, and the message then names
			// the two plugin fields involved.
			queryParam = reportList.getQueryParam(pageId, reportPlugin);
			selectedObj = getSelectObject(pageId, param, reportPlugin);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new KDException(
					String.format(
							ResManager.loadKDString("%1$s类不存在属性%2$s或%3$s", "ReportList_6", "bos-form-core", new Object[0]),
							"AbstractReportListDataPlugin", "queryParam", "selectedObj"));
		}

		try {
			DataSet export = reportPlugin.export(queryParam, selectedObj);

			// A DataSet from export() takes precedence and becomes a single sheet named sheet1;
			// only when it is null is exportWithSheet asked for a multi-sheet list, which may
			// itself be null.
			if (export != null) {
				return new ArrayList<ReportExportDataResult>() {
					{
						add(new ReportExportDataResult("sheet1", export));
					}
				};
			}

			return reportPlugin.exportWithSheet(queryParam, selectedObj);
		} catch (KDBizException e) {
			throw new KDBizException(e, BosErrorCode.reportQueryError,
					new Object[] { ResManager.loadKDString("报表查询错误：{0}。", "ReportList_4", "bos-form-core",
							new Object[] { e.getMessage() }) });

		} catch (Throwable e) {
			throw new KDException(e, BosErrorCode.reportQueryError,
					new Object[] { ResManager.loadKDString("报表查询错误：{0}。", "ReportList_4", "bos-form-core",
							new Object[] { e.getMessage() }) });
		}
	}

	private Object getSelectObject(String pageId, ReportTaskParam param, AbstractReportListDataPlugin reportPlugin)
			throws NoSuchFieldException, IllegalAccessException {
		// Puts the cached extra query object into the plugin's private selectedObj field so the
		// plugin's export code sees it; a null cache value leaves the field unchanged but is still
		// returned.
		Field selectedObjField = AbstractReportListDataPlugin.class.getDeclaredField("selectedObj");
		selectedObjField.setAccessible(true);
		Object selectedObj = reportList.getReportCache().getOtherQueryParam(param, pageId);
		if (selectedObj != null) {
			selectedObjField.set(reportPlugin, selectedObj);
		}
		return selectedObj;
	}

	/**
	 * 分段excel导出后台处理
	 *
	 * @param listModel
	 * @param exportData
	 * @return
	 */
	private String splitExcelExport(AbstractReportListModel listModel, List<ReportExportDataResult> exportData) {
		this.exportInitialize();
		// map collects each user-configured field key with its hidden flag and is handed to every
		// exporter instance.
		Map<String, Boolean> map = new HashMap<>();
		List<AbstractReportColumn> exportColumns = new ArrayList<>();
		List<AbstractReportColumn> columns = this.reportListProxy.getColumnList(listModel);
		List<ReportColumn> cols = this.reportListProxy.getReportColumnList(columns, true);
		getExportColumn(columns, exportColumns, map);

		// 当前导出excel最大行
		int maxExcelRows = getExportFileBatchSize();
		// exportRowCount totals rows over all files, startIndex is the provider offset where the
		// next file begins, and batchCount numbers the files.
		int exportRowCount = 0;
		int startIndex = 0;
		int batchCount = 0;
		List<String> urls = new ArrayList<>(10);
		String title = reportList.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
		String fileName = getFilename(title);
		// With no plugin data the cached rows are used and the file limit shrinks to their count,
		// e.g. 2,500 rows gives one page of 2,500 per file instead of 100 pages of 10,000; one
		// DataSet feeds a single-sheet provider, several a multi-sheet one.
		if (CollectionUtils.isEmpty(exportData)) {
			this.exportDataProvider = new ExportDataFromCache(listModel);
			if (exportDataProvider.getRowCount() < maxExcelRows) {
				maxExcelRows = exportDataProvider.getRowCount();
			}
		} else if (exportData.size() == 1) {
			this.exportDataProvider = new ExportDataFromDataSet(exportData.get(0).getDataSet(),
					exportData.get(0).getSheetName(), reportList.getView().getModel().getDataEntityType(),
					listModel.getReportTaskResult().getReportColumnList(), listModel.getPageId(), listModel.getCtrlId(),
					reportList);
		} else {
			this.exportDataProvider = new ExportDataFromDataSetWithSheet(exportData,
					reportList.getView().getModel().getDataEntityType(),
					listModel.getReportTaskResult().getReportColumnList(), listModel.getPageId(), listModel.getCtrlId(),
					reportList);
		}
		// Each pass writes one file; the first keeps the plain name and later ones are suffixed
		// _1, _2 and so on.
		while (!getExportDataProvider(listModel).isLast(startIndex)) {
			try {
				// 每段数据的fileName
				String fileNameBatch = fileName;
				if (batchCount > 0) {
					fileNameBatch = fileName + "_" + batchCount;
				}
				reportList.getReportCache().setProgress(listModel.getPageId(), 5);
				// 导出当前分段的excel文件
				ThreeTuple<Boolean, String, Integer> r = this.largeDataExportExcelPerBatch(listModel, null, columns,
						cols, exportColumns, map, startIndex, maxExcelRows, exportRowCount, fileNameBatch);
				// item1 true means the batch finished; a blank URL (a file with no rows) is not
				// collected.
				if (r.item1) {
					if (StringUtils.isNotBlank(r.item2)) {
						urls.add(r.item2);
					}
					// 此次段导出多少行
					int lastRowCountExport = r.item3;
					exportRowCount += lastRowCountExport;
					// The offset advances by the full file limit, not by the rows written, so the
					// next file starts right after this file's range.
					startIndex += maxExcelRows;
					int total = getExportDataProvider(listModel).getRowCount();
					if (total > 0) {
						// 计算导出百分比，最后一段及超出时设为99
						int progress = (exportRowCount * 100) / total;
						if (progress > 100) {
							progress = 99;
						}
						if (getExportDataProvider(listModel).isLast(startIndex)) {
							progress = 99;
						}
						reportList.getReportCache().setProgress(listModel.getPageId(), progress);
					}
					batchCount++;
					continue;
				} else {
					// item1 false with no message means the user stopped the export or an error
					// was already shown, so an empty string is returned.
					if (StringUtils.isNotBlank(r.item2)) {
						throw new KDException(r.item2);
					}
					return "";
				}
			} catch (Exception e) {
				log.error(e);
				throw new KDException(e, BosErrorCode.systemError, new Object[] {});
			}
		}

		// 第1次就已经没数据
		if (exportRowCount == 0) {
			reportList.getView().showMessage(
					ResManager.loadKDString("没有可以引出的数据，请先查询后再导出", "ReportList_0", "bos-form-core", new Object[0]));
			return "";
		}
		// When the provider reports truncation, a text notice file joins the URL list before all
		// files are saved into one address, using the same Redis-or-file-service choice as the
		// batches.
		boolean exceededExportLimit = getExportDataProvider(listModel).isExceededExportLimit();
		if (exceededExportLimit) {
			urls.add(generatePromptFile(getExportDataProvider(listModel)));
		}
		return saveExportFileAsUrl(fileName, urls, getExportDataProvider(listModel).isWriteFileByRedis());
	}

	/**
	 * 分段导出单个excel
	 *
	 * @param listModel
	 * @return 返回三元组，泛型解释： item1:是否不需要中断导出，是：true，否：false item2:此次分段导出的excel的下载地址
	 *         item3:此次分段导出的excel的所包含的数据行数
	 */
	@SdkInternal
	protected ThreeTuple<Boolean, String, Integer> largeDataExportExcelPerBatch(AbstractReportListModel listModel,
			ReportBatchQueryInfo byBatchInfo, List<AbstractReportColumn> columns, List<ReportColumn> cols,
			List<AbstractReportColumn> exportColumns, Map<String, Boolean> map, int startIndex, int excelMaxrow,
			int exportedRowCount, String fileName) {
		// Fills one workbook, possibly with several sheets, from up to excelMaxrow provider rows
		// starting at startIndex; returns whether to continue, the file URL, and the number of
		// rows written.
		SXSSFWorkbook wb = null;
		try {
			int rowCount = 0;
			// The exporter class name comes from reportList, and a new instance is made for each
			// file so its settings do not carry over.
			IExporter<AbstractReportColumn> exporter = (IExporter<AbstractReportColumn>) Class
					.forName(reportList.getExcelExporter()).newInstance();
			// 使用SXSSF流式写入，行由flushRows手动刷出
			wb = new SXSSFWorkbook(-1);
			// 临时文件直接由File.createTempFile创建
			TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy() {
				@Override
				public File createTempFile(String prefix, String suffix) throws IOException {
					return File.createTempFile(prefix, suffix);
				}
			});
			exporter.setWb(wb);
			exporter.setMap(map);
			exporter.setSearchCondition(reportList.getView().getPageCache().get("searchCondition"));
			int fileMaxrow = excelMaxrow;
			// While nothing has been written the loop runs without asking for another sheet; once
			// rows exist, a new sheet is opened only if the file still has room and
			// moveToNextSheet succeeds.
			while (rowCount == 0 || (rowCount < fileMaxrow && getExportDataProvider(listModel).moveToNextSheet())) {
				// excelMaxrow is the file's limit less the rows already written, so the per-page
				// arithmetic below uses only the space left in this file.
				excelMaxrow = fileMaxrow - rowCount;
				int size = 10000;// 每次分页的数量
				int times = excelMaxrow / size;// 分页次数
				boolean hasMod = false;
				if (excelMaxrow % size != 0) {
					times += 1;
					hasMod = true;
				}
				// 创建sheet
				SXSSFSheet sheet = wb.createSheet(getExportDataProvider(listModel).getSheetName());
				exporter.setCaption(
						reportList.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue());
				exporter.setSize(size);
				exporter.setSheetName(getExportDataProvider(listModel).getSheetName());
				exporter.setMergeColumnRules(exportInitializeEvent.getMergeColumnRules());
				boolean isFlexFieldSplit = false;
				List<AbstractReportColumn> flexSplitColumns = new ArrayList<>();
				// 单个excel通过多次写入当前excel的方式进行，按照循环次数写入，每次循环大小为10000
				for (int i = 0; i < times; i++) {
					// 判断前端是否在中断本次导出操作
					if (isStopExport()) {
						return new ThreeTuple<>(false, null, 0);
					}
					exporter.setLoopTimes(i);
					int rowSize = size;
					// Only the last page is shortened, e.g. 25,000 rows left gives times 3 with a
					// remainder, and page 2 reads 25,000 - 20,000 = 5,000 rows.
					if (i == times - 1 && hasMod) {
						rowSize = excelMaxrow - i * size;
					}
					// Page offsets are counted from this file's startIndex, so page i reads from
					// startIndex + i * 10,000.
					DynamicObjectCollection data = getExportDataProvider(listModel).getRowData(startIndex + i * size,
							rowSize);
					if (data == null || data.size() == 0) {
						// 没有数据，刷出已写入的行
						sheet.flushRows();
						break;
					}
					NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(data, cols);
					listModel.preProcessExportData(exportColumns, data, numberFormatProvider);
					// The list stays empty unless the view's plugin proxy is a
					// ReportViewPluginProxy, which gets it to fill per-row styles for the
					// exporter.
					List<RowCellStyle> rowCellStyles = new ArrayList<>();
					FormViewPluginProxy pluginProxy = (FormViewPluginProxy) listModel.getView()
							.getService(FormViewPluginProxy.class);
					if (pluginProxy instanceof ReportViewPluginProxy) {
						((ReportViewPluginProxy) pluginProxy).setRowStyles(rowCellStyles);
					}
					// Flex columns are split once per sheet on deep copies, so the shared
					// exportColumns used by preProcessExportData and by later batches keep their
					// unsplit form.
					if (!isFlexFieldSplit) {
						exportColumns.forEach(col -> flexSplitColumns.add(SerializationUtils.clone(col)));
						reportList.getFlexColumnSplitService().splitFlextColumn(flexSplitColumns);
						exporter.setReportList(reportList);
						isFlexFieldSplit = true;
					}
					exporter.export(flexSplitColumns, data, numberFormatProvider, rowCellStyles);
					rowCount += data.size();
					sheet.flushRows();
					IReportView reportView = (IReportView) reportList.getView();
					// Reports rows exported in earlier files plus this page's start offset, e.g.
					// 10,000 on the second page of the first file.
					reportView.setProgress(exportedRowCount + i * size);
					// A page shorter than 10,000 means the source ran out, so no further pages are
					// read for this sheet.
					if (data.size() < size) {
						break;
					}
				}
				this.endExport(exporter, times);
			}
			// 生成下载地址
			String url = "";
			// A file with no rows is neither written nor uploaded, and its empty URL is skipped by
			// the caller.
			if (rowCount > 0) {
				if (getExportDataProvider(listModel).isWriteFileByRedis()) {
					url = this.writeFile(wb, fileName);
				} else {
					String path = getExportFilePath(fileName + ".xlsx");
					url = this.writeFile2AttachmentFileService(wb, fileName + ".xlsx", path);
				}
			}
			return new ThreeTuple<>(true, url, rowCount);
		} catch (KDException e) {
			// reportHeadEmpty means every field is hidden; the user is notified and false with no
			// message makes the caller return an empty string quietly.
			if ((e.getErrorCode()).equals(BosErrorCode.reportHeadEmpty)) {
				String sError = ResManager.loadKDString("报表字段全部隐藏时，无法引出。", "ReportList_2", "bos-form-core",
						new Object[0]);
				reportList.getView().showErrorNotification(sError);
				return new ThreeTuple<>(false, null, 0);
			} else {
				throw new KDException(e, BosErrorCode.systemError, new Object[] { e.getMessage() });
			}
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.systemError, new Object[] {});
		} finally {
			// This releases the temp files backing the SXSSF workbook on every path.
			if (wb != null) {
				wb.dispose();
			}
		}
	}

	/**
	 * 取得每个Excel文件导出数据库行数配置，缺省百万
	 */
	private static int getExportFileBatchSize() {
		// Integer.getInteger falls back to 1,000,000 when the property is unset or not an integer.
		return Integer.getInteger("bos.reportList.exportFileBatchSize", 1000000);
	}

	/**
	 * 获取excel导出的列
	 *
	 * @param columns
	 * @param exportColumns
	 * @param map
	 */
	private void getExportColumn(List<AbstractReportColumn> columns, List<AbstractReportColumn> exportColumns,
			Map<String, Boolean> map) {
		// Builds the export order: operation columns are dropped, the user format is set on leaf
		// columns (nested groups go through recurGroupColumnUserFormat), configured columns come
		// first in config order, then the rest in their original order.
		FormatObject format = this.reportListProxy.getFormat();
		List<AbstractReportColumn> originColumns = new ArrayList<>();
		Map<String, AbstractReportColumn> originColumnMap = new HashMap<>();
		for (AbstractReportColumn abstractReportColumn : columns) {
			if (abstractReportColumn instanceof ReportOperationColumn) {
				continue;
			} else {
				String fieldKey = null;
				if (abstractReportColumn instanceof ReportColumnGroup) {
					fieldKey = ((ReportColumnGroup) abstractReportColumn).getFieldKey();
					List<AbstractReportColumn> childrens = ((ReportColumnGroup) abstractReportColumn).getChildren();
					for (AbstractReportColumn child : childrens) {
						if (child instanceof ReportOperationColumn) {
							continue;
						}
						if (child instanceof ReportColumnGroup) {
							recurGroupColumnUserFormat((ReportColumnGroup) child, format);
							continue;
						}
						child.setUserFormat(format);
					}
				} else {
					if (abstractReportColumn instanceof ReportColumn) {
						fieldKey = ((ReportColumn) abstractReportColumn).getFieldKey();
					}
					abstractReportColumn.setUserFormat(format);
				}
				// Only columns with a field key can be matched to config rows; the others always
				// stay in the trailing original-order part.
				if (!StringUtils.isBlank(fieldKey)) {
					originColumnMap.put(fieldKey, abstractReportColumn);
				}
				originColumns.add(abstractReportColumn);
			}
		}
		// 获取用户页面自定义行
		List<GridConfigurationRow> configRows = reportListProxy.getUserGridConfigRows();
		if (configRows != null && !configRows.isEmpty()) {

			for (GridConfigurationRow row : configRows) {
				// The hide flag is recorded for every config row, even when no column matches it.
				map.put(row.getFieldKey(), row.isHide());
				AbstractReportColumn column = null;
				// 按用户自定义的列顺序排列
				for (Map.Entry<String, AbstractReportColumn> columnEntry : originColumnMap.entrySet()) {
					// A key found in reportList.mergeMap is compared by its mapped value, so a
					// config row naming the merged key still finds the column.
					Object fieldKey = reportList.mergeMap.get(columnEntry.getKey()) == null
							? columnEntry.getKey() : reportList.mergeMap.get(columnEntry.getKey());
					if (Objects.equals(fieldKey, row.getFieldKey())) {
						column = columnEntry.getValue();
						break;
					}
				}
				if (column != null) {
					exportColumns.add(column);
					// Removing the matched column from originColumns stops it from being appended
					// again by the addAll below.
					originColumns.remove(column);
				}
			}
		}
		exportColumns.addAll(originColumns);
		FormViewPluginProxy pluginProxy = (FormViewPluginProxy) reportList.getView()
				.getService(FormViewPluginProxy.class);
		// A report view plugin gets the final, ordered list and may reset the columns before
		// export.
		if (pluginProxy instanceof ReportViewPluginProxy) {
			((ReportViewPluginProxy) pluginProxy).fireResetColumns(exportColumns);
		}
	}

	/**
	 * 生成导出限制说明文档
	 */
	private String generatePromptFile(ExportDataProvider exportDataProvider) {
		try {
			// Writes a one-line notice giving MAX_EXPORT_DATASIZE into a uniquely named temp file
			// and uploads it through the attachment file service under the export path; the upload
			// URL is returned.
			String fileName = String.format(ResManager.loadKDString("导出限制说明%s", "ReportList_7", "bos-form-core", new Object[0]),
					".txt");
			File temp = File.createTempFile(UUID.randomUUID().toString(), ".txt");
			try (FileInputStream inStream = new FileInputStream(temp)) {
				try (BufferedWriter bw = new BufferedWriter(new FileWriter(temp))) {
					bw.write(String.format(
							ResManager.loadKDString(
									"导出文件数据行数超过%s行，超出部分数据已被截断，如需获取完整数据，请缩小查询范围后再次导出。", "ReportList_8",
									"bos-form-core", new Object[0]),
							ReportExportConstants.MAX_EXPORT_DATASIZE));
					bw.flush();
					FileService service = FileServiceFactory.getAttachmentFileService();
					String path = this.getExportFilePath(fileName);
					String url = service.upload(new FileItem(fileName, path, inStream));
					// deleteOnExit removes the temp file only when the JVM exits, not after the
					// upload.
					temp.deleteOnExit();
					return url;
				}
			}
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.systemError, new Object[] {});
		}
	}

	private boolean isStopExport() {
		// The flag is read from the shared form-pagecache region under account id + ".pagecache."
		// + page id, so a stop set from another request is seen here; only the exact string "true"
		// stops the export.
		DistributeSessionlessCache pageCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache", new DistributeCacheHAPolicy(true, true));
		String isStopExport = (String) pageCache.get(CacheKeyUtil.getAcctId() + ".pagecache." + reportList.getView().getPageId(), "isStopExport");
		return "true".equals(isStopExport);
	}

}
