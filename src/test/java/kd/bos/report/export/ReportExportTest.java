/*
 * Drives the report list's Excel and PDF exports through list scenarios, then opens the files they
 * store. The exported workbooks or zips are read back from the file service and turned into
 * "file:sheet:bill" strings. Those strings show how rows are split across files and sheets, where
 * the row limit cuts the export off, and which cell values reach the output. A large-data list, a
 * plug-in that adds sheets, and a split flex column are covered too. One more case checks the
 * cache entry that an export operation leaves for its download.
 */
package kd.bos.report.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.list.ListScenario;

/** The report's exports on example/report-export.json: 23 sales lines, 5 rows a file, at most 20 rows an export. */
class ReportExportTest {

    private static final String SEARCH = "{'control': 'reportfilterap', 'method': 'search'}";
    private static final String EXPORT = "{'control': 'reportlistap', 'method': 'exportExcel'}";

    /** The scenario's data steps, the form opened and searched, then the steps; the lines of those steps. */
    private static List<JSONObject> run(String open, String steps) {
        List<JSONObject> lines = ListScenario.run(ListScenario.read("example/report-export.json"), 2, open + ", " + SEARCH + ", " + steps);
        // Each 'method' or 'call' marks one step, so the split gives steps plus one parts. For
        // EXPORT alone that is 2, which keeps just the last line: one line per step, in step
        // order.
        return lines.subList(lines.size() - steps.split("'method'|'call'").length + 1, lines.size());
    }

    /** "file:sheet:bill no" of every data row of the export's workbooks (a zip's entries in order), and any other entry's name. */
    private static List<String> rows(JSONObject line) throws IOException {
        return rows(line, 1);
    }

    /** The same with the cell of that column in place of the bill no. */
    private static List<String> rows(JSONObject line, int column) throws IOException {
        List<String> rows = new ArrayList<>();
        // The step's result is the stored file's path in the file service. It is read whole, then
        // parsed as a workbook or as a zip.
        byte[] file = Files.readAllBytes(FileServiceFactory.getFile(line.getString("result")).toPath());
        // A lone workbook counts as file "1", like the first workbook of a zip.
        if (!line.getString("result").contains(".zip")) {
            read("1", new ByteArrayInputStream(file), rows, column);
            return rows;
        }
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file));
        // n counts only the .xlsx entries, so other entries (such as the limit note) take no file
        // number.
        int n = 0;
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
            if (entry.getName().endsWith(".xlsx")) {
                // The entry is copied into its own buffer, so the workbook parses just this
                // entry's bytes rather than the shared zip stream.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int len; (len = zip.read(buffer)) > 0;) {
                    out.write(buffer, 0, len);
                }
                read(String.valueOf(++n), new ByteArrayInputStream(out.toByteArray()), rows, column);
            } else {
                rows.add(entry.getName());
            }
        }
        return rows;
    }

    /** The header is two rows (the group "Sale" over Customer and Amount); bill no is the second column. */
    private static void read(String file, InputStream in, List<String> rows, int column) throws IOException {
        // Every sheet must carry the two-row header. Only rows from index 2 on are recorded, each
        // as file, sheet name and the chosen column's text.
        try (XSSFWorkbook wb = new XSSFWorkbook(in)) {
            for (Sheet sheet : wb) {
                assertEquals("Sale", sheet.getRow(0).getCell(2).getStringCellValue());
                assertEquals("Amount", sheet.getRow(1).getCell(3).getStringCellValue());
                for (Row row : sheet) {
                    if (row.getRowNum() > 1) {
                        rows.add(file + ":" + sheet.getSheetName() + ":" + row.getCell(column).getStringCellValue());
                    }
                }
            }
        }
    }

    /**
     * The bill numbers are zero-padded to three digits, so 7 gives "1:sheet1:SO-007".
     */
    private static List<String> expected(String file, String sheet, int... bills) {
        List<String> rows = new ArrayList<>();
        for (int bill : bills) {
            rows.add(file + ":" + sheet + ":" + String.format("SO-%03d", bill));
        }
        return rows;
    }

    @Test
    void exportOverTheRowLimitGivesItsFirstRowsFileByFileAndTheLimitNote() throws IOException {
        List<JSONObject> lines = run("{'open': 'demo_sale_export'}", EXPORT);
        List<String> rows = rows(lines.get(0));
        // 20 data rows (the limit out of 23) plus one non-workbook entry, the note on the limit.
        assertEquals(21, rows.size());
        for (int i = 0; i < 20; i++) {
            // Five rows a file: i = 7 gives file 2 with SO-008, and i = 19 gives file 4 with
            // SO-020.
            assertEquals((i / 5 + 1) + ":sheet1:" + String.format("SO-%03d", i + 1), rows.get(i));
        }
        assertEquals("导出限制说明.txt", rows.get(20));
    }

    @Test
    void cachedRowsExportToExcelFilesAndToPdf() throws IOException {
        List<JSONObject> lines = run("{'open': 'demo_sale_export'}, {'control': 'customer', 'method': 'postBack', 'args': [2]}",
                "{'call': 'java.lang.System#setProperty', 'args': ['bos.reportList.exportFormDataSet', 'false']}, " + EXPORT
                        + ", {'control': 'reportlistap', 'method': 'exportPdf', 'args': [null, null]}"
                        + ", {'call': 'java.lang.System#setProperty', 'args': ['bos.reportList.exportFormDataSet', 'true']}");
        // Customer 2's eight lines split as 5 + 3 over two files.
        List<String> rows = expected("1", "sheet1", 1, 4, 7, 10, 13);
        rows.addAll(expected("2", "sheet1", 16, 19, 22));
        assertEquals(rows, rows(lines.get(1)));
        // the masked phone stays masked in the files
        assertEquals("1:sheet1:138****0001", rows(lines.get(1), 4).get(0));
        try (PDDocument pdf = PDDocument.load(FileServiceFactory.getFile(lines.get(2).getString("result")))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("SO-001 South 10.50 138****0001"), text);
            assertTrue(text.contains("Bill no"), text);
            for (String row : rows) {
                // substring(9) drops the 9 characters of "1:sheet1:" (or "2:sheet1:"), so each
                // bill number must appear in the PDF text.
                assertTrue(text.contains(row.substring(9)), text);
            }
        }
    }

    @Test
    void exportOperationDownloadsTheFileAndKeepsItsPermissionEntry() {
        List<JSONObject> lines = run("{'open': 'demo_sale_export'}", "{'control': 'toolbarap', 'method': 'itemClick', 'args': ['tblexport', 'exportexcel']}");
        // The download URL is the first argument of the first client action. Its attachment key
        // follows "attachId=", which is 9 characters long.
        String url = lines.get(0).getJSONArray("actions").getJSONObject(0).getJSONArray("args").getString(0);
        // A null region reads the common cache, and the entry stored under that key records the
        // export's entity.
        String entry = (String) CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, null).get(url.substring(url.indexOf("attachId=") + 9));
        assertTrue(entry.contains("\"entityNum\":\"demo_sale_export\""), entry);
    }

    @Test
    void sheetsOfThePluginSplitAcrossFilesWithEveryRowOnce() throws IOException {
        List<JSONObject> lines = run("{'open': 'demo_sale_sheets'}", EXPORT);
        // the three sheets share the first file's 5 rows, the last goes on in the next file; blank names are numbered
        List<String> rows = expected("1", "sheet1", 3, 6);
        rows.addAll(expected("1", "South", 1));
        rows.addAll(expected("1", "sheet2", 2, 5));
        rows.addAll(expected("2", "sheet2", 8, 11));
        // Rows are listed in the workbook's sheet order, so the plug-in's sheets keep their order
        // and the bill numbers interleave across them.
        assertEquals(rows, rows(lines.get(0)));
    }

    @Test
    void largeDataReportExportsEveryRowInFilesOfItsSheetSize() throws IOException {
        // The large-data list exports through its own control, largelistap, in files of 10 rows:
        // 19 rows give 10 + 9.
        List<JSONObject> lines = run("{'open': 'demo_sale_large'}", EXPORT.replace("reportlistap", "largelistap"));
        List<String> rows = expected("1", "sheet1", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        rows.addAll(expected("2", "sheet1", 11, 12, 13, 14, 15, 16, 17, 18, 19));
        assertEquals(rows, rows(lines.get(0)));
    }

    @Test
    void largeDataReportOverTheRowLimitStopsAtTheLimit() throws IOException {
        List<JSONObject> lines = run("{'open': 'demo_sale_large_all'}", EXPORT.replace("reportlistap", "largelistap"));
        // Here the data exceeds the limit, so the export stops at row 20 after two full files.
        List<String> rows = expected("1", "sheet1", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        rows.addAll(expected("2", "sheet1", 11, 12, 13, 14, 15, 16, 17, 18, 19, 20));
        assertEquals(rows, rows(lines.get(0)));
    }

    @Test
    void splitFlexColumnExportsADimensionACell() throws IOException {
        // example/report.json's customer 2 (8 lines, under the export limit: one file): SO-001's flex value is 华北 with the channel 华北客户
        JSONObject scenario = ListScenario.read("example/report.json");
        // A limit of 20 and files of 10 keep customer 2's 8 lines in one workbook.
        scenario.put("settings", JSONObject.parseObject("{'bos.reportList.maxExportDataSize': 20, 'bos.reportList.exportFileBatchSize': 10}"));
        List<JSONObject> lines = ListScenario.run(scenario, 4, "{'control': 'customer', 'method': 'postBack', 'args': [2]}, " + SEARCH + ", " + EXPORT
                + ", {'control': 'reportlistap', 'method': 'exportPdf', 'args': [null, null]}");
        try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(FileServiceFactory.getFile(lines.get(3).getString("result")).toPath()))) {
            Sheet sheet = wb.getSheetAt(0);
            // The flex column becomes one header cell per dimension in columns 4 and 5, and the
            // data row under it holds each dimension's value.
            assertEquals("区域|渠道", sheet.getRow(1).getCell(4).getStringCellValue() + "|" + sheet.getRow(1).getCell(5).getStringCellValue());
            assertEquals("SO-001|华北|华北客户", sheet.getRow(2).getCell(1).getStringCellValue() + "|" + sheet.getRow(2).getCell(4).getStringCellValue()
                    + "|" + sheet.getRow(2).getCell(5).getStringCellValue());
        }
        try (PDDocument pdf = PDDocument.load(FileServiceFactory.getFile(lines.get(4).getString("result")))) {
            // the PDF shows the dimensions by name with their values ('?' for what the standard font lacks)
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("SO-001 ???? 10.50 region:??;channel:????"), text);
        }
    }
}
