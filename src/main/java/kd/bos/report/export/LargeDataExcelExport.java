/*
 * Exports a batch-loaded report to one or more xlsx files, each holding at most the configured row
 * count per sheet. The outer method prepares the export columns, hidden-field flags and a
 * cache-backed data provider, then calls the per-batch method repeatedly with an advancing start
 * row. Each batch builds a streaming workbook, fills it in chunks of 10000 rows through a
 * pluggable exporter, and writes it to storage, returning a success flag, a URL or message, and
 * the rows written. The collected URLs are finally saved as a single download.
 */
package kd.bos.report.export;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportOperationColumn;
import kd.sdk.annotation.SdkInternal;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 处理大数据量的excel导出<br>
 */
public class LargeDataExcelExport extends AbstractReportExport {

	public LargeDataExcelExport(ReportList reportList) {
		this.reportList = reportList;
	}

	/**
	 * 支持对大数据量进行导出，支持每个sheet最大的行数配置<br>
	 */
	@SdkInternal
	public String largeDataExportExcel() {
		// Must run first: the per-batch method reads exportInitializeEvent for merge rules.
		exportInitialize();
		AbstractReportListModel listModel = reportList.getAbstractReportModel();
		ReportByBatchTaskResult reportTaskResult = (ReportByBatchTaskResult) listModel.getReportTaskResult();
		List<AbstractReportColumn> columns = getReportListProxy().getColumnList(listModel);
		List<ReportColumn> cols = reportListProxy.getReportColumnList(columns, true);
		List<AbstractReportColumn> exportColumns = new ArrayList<>();

		FormatObject format = this.reportListProxy.getFormat();
		// Operation columns are dropped from the export; the user number format is set on plain
		// columns and on every non-operation descendant of a group, while the group itself is
		// still added as one export column.
		for (AbstractReportColumn abstractReportColumn : columns) {
			if (!(abstractReportColumn instanceof ReportOperationColumn)) {
				if (abstractReportColumn instanceof ReportColumnGroup) {
					List<AbstractReportColumn> childrens = ((ReportColumnGroup) abstractReportColumn).getChildren();
					for (AbstractReportColumn child : childrens) {
						if (!(child instanceof ReportOperationColumn)) {
							if (child instanceof ReportColumnGroup) {
								recurGroupColumnUserFormat((ReportColumnGroup) child, format);
							} else {
								child.setUserFormat(format);
							}
						}
					}
				} else {
					abstractReportColumn.setUserFormat(format);
				}
				exportColumns.add(abstractReportColumn);
			}
		}
		List<GridConfigurationRow> configRows = this.reportListProxy.getUserGridConfigRows();
		// Maps each field key to its hidden flag for the exporter; if a key appears twice, the
		// later row wins.
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		if (configRows != null && !configRows.isEmpty()) {
			for (GridConfigurationRow row : configRows) {
				map.put(row.getFieldKey(), row.isHide());
			}
		}

		int exportRowCount = 0;
		boolean isLast = false;
		// 已导出（切分到sheet中的）行索引
		int startIndex = 0;
		int batchCount = 0;
		List<String> urls = new ArrayList<>(10);
		String title = reportList.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
		String fileName = getFilename(title);
		// Every batch reads its rows from this cache-backed provider, so all files come from the
		// same cached result.
		this.exportDataProvider = new ExportDataFromCache(listModel);
		// Each pass produces one file; files after the first get a suffix, as in title_1, title_2.
		while (!isLast) {
			try {
				String fileNameBatch = fileName;
				if (batchCount > 0) {
					fileNameBatch = fileName + "_" + batchCount;
				}
				reportList.getReportCache().setProgress(listModel.getPageId(), 5);
				ReportBatchQueryInfo byBatchInfo = reportListProxy.getByBatchInfo();
				int maxExcelRows = byBatchInfo.getMaxExcelRowCountPerSheet();
				ThreeTuple<Boolean, String, Integer> r = largeDataExportExcelPerBatch(listModel, byBatchInfo, columns,
						cols,
						exportColumns, map, startIndex, maxExcelRows, exportRowCount, fileNameBatch);
				// On success the start row moves ahead by a full sheet, not by the rows actually
				// written, so the next file begins where this sheet's range ended.
				if (r.item1) {
					int lastRowCountExport = r.item3;
					exportRowCount += lastRowCountExport;
					startIndex += maxExcelRows;
					if (StringUtils.isNotBlank(r.item2)) {
						urls.add(r.item2);
					}
					// The loop ends only when all query batches are loaded and the start row has
					// passed the loaded row count; while loading continues, further passes are
					// made.
					if (reportTaskResult.getBatchLoadInfo().isAllBatchLoaded()
							&& startIndex >= reportTaskResult.getRowCount()) {
						isLast = true;
					}
					int total = reportTaskResult.getBatchLoadInfo().getEstimateTotalRowCount();
					if (total > 0) {
						// Example: 30000 rows exported of an estimated 120000 gives 25; the value
						// is held at 99 when over 100 or on the last pass, leaving 100 to
						// completion.
						int progress = exportRowCount * 100 / total;
						if (progress > 100) {
							progress = 99;
						}
						if (isLast) {
							progress = 99;
						}
						reportList.getReportCache().setProgress(listModel.getPageId(), progress);
					}
				} else if (StringUtils.isNotBlank(r.item2)) {
					// A failed batch with a message becomes an exception, which the catch below
					// wraps as a system error; a failed batch without a message ends the export
					// with an empty result.
					throw new KDException(r.item2);
				} else {
					return "";
				}
				++batchCount;
			} catch (Exception e) {
				isLast = true;
				log.error(e);
				throw new KDException(e, BosErrorCode.systemError, new Object[] {});
			}

		}
		// No rows across all passes means no query was run, so a message is shown instead of
		// saving files.
		if (exportRowCount == 0) {
			reportList.getView().showMessage(ResManager.loadKDString("没有可以引出的数据，请先查询后再导出", "ReportList_0",
					"bos-form-core", new Object[0]));
			return "";
		}
		// 所有sheet的数据都输出到了一个urls中
		return saveExportFileAsUrl(fileName, urls, false);
	}

	/**
	 * 根据传入的startIndex以及单个Excel的最大行数，来导出当前sheet的部分数据<br>
	 */
	@SdkInternal
	protected ThreeTuple<Boolean, String, Integer> largeDataExportExcelPerBatch(AbstractReportListModel listModel,
			ReportBatchQueryInfo byBatchInfo, List<AbstractReportColumn> columns, List<ReportColumn> cols,
			List<AbstractReportColumn> exportColumns, Map<String, Boolean> map, int startIndex, int excelMaxrow,
			int exportedRowCount, String fileName) {
		SXSSFWorkbook wb = null;
		try {
			int rowCount = 0;
			@SuppressWarnings("unchecked")
			IExporter<AbstractReportColumn> exporter = (IExporter<AbstractReportColumn>) Class
					.forName(reportList.getExcelExporter()).newInstance();
			// A window of -1 keeps all rows in memory until flushRows is called, so rows are
			// flushed explicitly after each chunk.
			wb = new SXSSFWorkbook(-1);
			// This sets POI's process-wide temp-file strategy so the streaming workbook's files go
			// through File.createTempFile in the default temp directory.
			TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy() {
				@Override
				public File createTempFile(String prefix, String suffix) throws IOException {
					return File.createTempFile(prefix, suffix);
				}

			});
			SXSSFSheet sheet = wb.createSheet("sheet1");
			exporter.setWb(wb);
			exporter.setCaption(reportList.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue());
			String searchCondition = reportList.getView().getPageCache().get("searchCondition");
			exporter.setSearchCondition(searchCondition);
			exporter.setMap(map);
			exporter.setSheetName("sheet1");
			exporter.setMergeColumnRules(exportInitializeEvent.getMergeColumnRules());

			// 根据每次导出的行数和单个sheet的最大行数，计算出需要分批处理的次数
			int size = 10000;
			// Chunks per sheet is the ceiling of maxrow / 10000; for 25000 that is 3 chunks, the
			// last reading 5000 rows.
			int times = excelMaxrow / size;
			boolean hasMod = false;
			// 处理剩余的部分
			if (excelMaxrow % size != 0) {
				times++;
				hasMod = true;
			}
			exporter.setSize(size);
			boolean isFlexFieldSplit = false;
			List<AbstractReportColumn> flexSplitColumns = new ArrayList<>();
			for (int i = 0; i < times; i++) {
				exporter.setLoopTimes(i);
				int rowSize = size;
				// 最后一次
				if (i == times - 1 && hasMod) {
					rowSize = excelMaxrow - i * size;
				}
				// Chunk i reads from startIndex + i * 10000 within this sheet's range.
				DynamicObjectCollection data = getExportDataProvider(listModel).getRowData(startIndex + i * size, rowSize);
				// An empty chunk means the data ran out exactly at a chunk boundary; pending rows
				// are flushed and reading stops.
				if (data == null || data.size() == 0) {
					// 最后一次多余的提交
					sheet.flushRows();
					break;
				}
				NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(data, cols);
				// 根据每次fetch的dcs，针对每个exportColumns调用数据格式化方法
				listModel.preProcessExportData(exportColumns, data, numberFormatProvider);
				// Flex fields are split once, on deep copies, so the caller's exportColumns stay
				// unsplit for later batches while this exporter keeps the split list.
				if (!isFlexFieldSplit) {
					// 弹性域列只在首批拆分一次，拆分用的是导出列的副本
					exportColumns.forEach(col -> flexSplitColumns.add(SerializationUtils.clone(col)));
					reportList.getFlexColumnSplitService().splitFlextColumn(flexSplitColumns);
					exporter.setReportList(reportList);
					isFlexFieldSplit = true;
				}
				exporter.export(flexSplitColumns, data, numberFormatProvider);
				rowCount += data.size();
				sheet.flushRows();
				IReportView reportView = (IReportView) reportList.getView();
				// Reports the rows finished before this chunk, counted from the start of the whole
				// export.
				reportView.setProgress(exportedRowCount + i * size);
				// A short chunk is the end of the available data, so no further reads are made.
				if (data.size() < size) {
					break;
				}
			}
			endExport(exporter, times);
			String url = "";
			// Nothing is stored for an empty sheet, and the URL stays empty, which the caller
			// skips.
			if (rowCount > 0) {
				if (getExportDataProvider(listModel).isWriteFileByRedis()) {
					url = writeFile(wb, fileName);
				} else {
					String path = getExportFilePath(fileName + (".xlsx"));
					url = writeFile2AttachmentFileService(wb, fileName + (".xlsx"), path);
				}
			}
			return new ThreeTuple<>(true, url, rowCount);
		} catch (KDException e) {
			// When all report fields are hidden, the user is notified and a failure without a
			// message is returned, making the caller stop with an empty result.
			if (e.getErrorCode().equals(BosErrorCode.reportHeadEmpty)) {
				String sError = ResManager.loadKDString("报表字段全部隐藏时，无法引出。", "ReportList_2", "bos-form-core",
						new Object[0]);
				reportList.getView().showErrorNotification(sError);
				return new ThreeTuple<>(false, null, 0);
			}
			throw new KDException(e, BosErrorCode.systemError, new Object[] { e.getMessage() });
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.systemError, new Object[] {});
		} finally {
			// Disposing removes the workbook's temp files on every path, once the output has been
			// written.
			if (wb != null) {
				wb.dispose();
			}
		}
	}
}
