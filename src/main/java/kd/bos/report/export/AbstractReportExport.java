/*
 * Base class for report exports. A subclass sets reportList and calls exportInitialize first; that
 * call caches the list proxy and gathers merge columns from the report plugins. The report data
 * then comes from a lazily created ExportDataProvider. Written files go to the attachment file
 * service under reportexport/<pageId>/, and several files are zipped into one upload.
 */
package kd.bos.report.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.entity.format.FormatObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;
import kd.bos.report.events.ExportInitializeEvent;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.report.proxy.ReportListProxy;
import kd.bos.url.UrlService;

/**
 * 报表导出基类：导出数据来源、文件名、写文件
 */
public abstract class AbstractReportExport {

    protected static final Log log = LogFactory.getLog(AbstractReportExport.class);

    /**
     * Must be set by the subclass, as NormalPdfExport's constructor does, before any method here
     * runs.
     */
    protected ReportList reportList;

    /**
     * Filled lazily by getReportListProxy. Code that reads the field directly depends on
     * exportInitialize having run first.
     */
    protected ReportListProxy reportListProxy;

    /**
     * Null until getExportDataProvider first runs. A subclass may assign its own provider
     * beforehand to replace the cache-backed default.
     */
    protected ExportDataProvider exportDataProvider;

    /**
     * Null until exportInitialize runs.
     */
    protected ExportInitializeEvent exportInitializeEvent;

    protected ReportListProxy getReportListProxy() {
        // Fetched once and reused afterwards.
        if (reportListProxy == null) {
            reportListProxy = reportList.getReportListProxy();
        }
        return reportListProxy;
    }

    /**
     * 导出初始化：插件设置的合并列作为导出的合并规则
     */
    protected void exportInitialize() {
        // Called for its side effect only: it fills the reportListProxy field that subclasses
        // read.
        getReportListProxy();
        List<String> mergeColumns = new ArrayList<>();
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy) reportList.getView().getService(FormViewPluginProxy.class);
        // Only a ReportViewPluginProxy is asked for merge columns. With any other proxy, the list
        // stays empty.
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy) pluginProxy).setMergeColums(mergeColumns);
        }
        // The event wraps the same list the plugins filled.
        exportInitializeEvent = new ExportInitializeEvent(mergeColumns);
    }

    /**
     * 导出数据来源，默认取报表缓存的数据
     */
    protected ExportDataProvider getExportDataProvider(AbstractReportListModel listModel) {
        // The first call fixes the provider. Later calls return it even if they pass a different
        // model.
        if (exportDataProvider == null) {
            exportDataProvider = new ExportDataFromCache(listModel);
        }
        return exportDataProvider;
    }

    /**
     * 文件名：标题_时间
     */
    protected String getFilename(String title) {
        // The timestamp has 17 digits: year, month, day, hour, minute, second and millisecond. For
        // a title "Sales", the result is "Sales_" followed by those digits.
        return title + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    /**
     * 分组下各列设置用户格式
     */
    protected void recurGroupColumnUserFormat(ReportColumnGroup group, FormatObject format) {
        // Only leaf columns get the format; nested groups are walked recursively.
        for (AbstractReportColumn child : group.getChildren()) {
            if (child instanceof ReportColumnGroup) {
                recurGroupColumnUserFormat((ReportColumnGroup) child, format);
            } else {
                child.setUserFormat(format);
            }
        }
    }

    protected void endExport(IExporter<AbstractReportColumn> exporter, int times) {
        exporter.endExport(times);
    }

    /**
     * 导出文件在文件服务中的路径
     */
    protected String getExportFilePath(String fileName) {
        // For page id "p1" and name "r.xlsx", the path is "reportexport/p1/r.xlsx".
        return "reportexport/" + reportList.getView().getPageId() + "/" + fileName;
    }

    protected String writeFile(SXSSFWorkbook wb, String fileName) {
        // The extension is added here, so callers pass a name without it.
        String name = fileName + ".xlsx";
        return writeFile2AttachmentFileService(wb, name, getExportFilePath(name));
    }

    protected String writeFile2AttachmentFileService(SXSSFWorkbook wb, String fileName, String path) {
        // The whole workbook is written to memory first and then uploaded. An IOException is
        // rethrown as a KDException with the system error code.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            wb.write(out);
            return upload(fileName, path, out.toByteArray());
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, new Object[] {e.getMessage()});
        }
    }

    /**
     * 上传到文件服务，返回下载地址
     */
    private String upload(String fileName, String path, byte[] content) {
        // The file service returns a stored path, which is turned into the full download address.
        return UrlService.getAttachmentFullUrl(
                FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path, new ByteArrayInputStream(content))));
    }

    /**
     * 一个文件直接返回其地址，多个文件打包为zip
     */
    protected String saveExportFileAsUrl(String fileName, List<String> urls, boolean isWriteFileByRedis) {
        // A single file's address is returned as it is. Any other count, zero included, builds a
        // zip.
        if (urls.size() == 1) {
            return urls.get(0);
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String url : urls) {
                // Each entry is named after the text following the last '/', so "a/b/r.xlsx"
                // becomes "r.xlsx".
                zip.putNextEntry(new ZipEntry(url.substring(url.lastIndexOf('/') + 1)));
                // Reads the bytes of the file that FileServiceFactory.getFile gives for the
                // address.
                zip.write(java.nio.file.Files.readAllBytes(FileServiceFactory.getFile(url).toPath()));
                zip.closeEntry();
            }
            // finish writes the zip's closing records before the buffer is copied. Without it the
            // uploaded bytes would be an incomplete archive, because the streams close only after
            // the upload.
            zip.finish();
            String name = fileName + ".zip";
            return upload(name, getExportFilePath(name), out.toByteArray());
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, new Object[] {e.getMessage()});
        }
    }
}
