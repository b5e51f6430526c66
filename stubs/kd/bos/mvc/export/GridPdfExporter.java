// Stand-in for the platform's grid PDF exporter: writes a report's captions and rows as a table to a PDF (Apache PDFBox) in the file service.
package kd.bos.mvc.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.export.IPdfExporter;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.lang.Lang;
import kd.bos.url.UrlService;

/**
 * Lays out the captions of the columns that are not hidden, then one line per data row, as text on
 * landscape A4 pages, starting a new page when the next line would fall below the bottom margin.
 * It then saves the PDF, uploads it to the attachment file service and returns the file's full
 * URL. Flex columns show their dimension texts joined by ';'. Other values pass through the
 * privacy masking for exports.
 */
public class GridPdfExporter implements IPdfExporter {

    private static final PDFont FONT = PDType1Font.HELVETICA;
    private static final float FONT_SIZE = 8;
    private static final float MARGIN = 30;
    private static final float LINE = 12;

    /** One line per row, each visible column in a cell of equal width; a character the standard font cannot show prints as '?'. */
    public String exportPdf(String fileName, PaperSetting paperSetting, Map<String, Object> columnSetting, List<ReportColumn> columns,
            DynamicObjectCollection data) {
        List<ReportColumn> cols = new ArrayList<>();
        for (ReportColumn column : columns) {
            if (!column.isHide()) {
                cols.add(column);
            }
        }
        NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(data, cols);
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDRectangle size = new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth());
            float cellWidth = (size.getWidth() - 2 * MARGIN) / Math.max(1, cols.size());
            PDPageContentStream content = null;
            float y = 0;
            for (int i = -1; i < data.size(); i++) {
                if (content == null || y < MARGIN) {
                    if (content != null) {
                        content.close();
                    }
                    PDPage page = new PDPage(size);
                    doc.addPage(page);
                    content = new PDPageContentStream(doc, page);
                    content.setFont(FONT, FONT_SIZE);
                    y = size.getHeight() - MARGIN;
                }
                for (int c = 0; c < cols.size(); c++) {
                    Object value = i < 0 ? cols.get(c).getCaption().getLocaleValue() : value(cols.get(c), data.get(i), numberFormatProvider);
                    content.beginText();
                    content.newLineAtOffset(MARGIN + c * cellWidth, y);
                    content.showText(printable(value == null ? "" : String.valueOf(value)));
                    content.endText();
                }
                y -= LINE;
            }
            content.close();
            doc.save(out);
            String path = "reportexport/pdf/" + fileName + ".pdf";
            FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName + ".pdf", path, new ByteArrayInputStream(out.toByteArray())));
            return UrlService.getAttachmentFullUrl(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A flex column's cell shows its dimensions ("dimension:value", ';' between them), as the grid's unsplit flex column. */
    @SuppressWarnings("unchecked")
    private static Object value(ReportColumn column, DynamicObject row, NumberFormatProvider numberFormatProvider) {
        if (!(column.getFieldProperty() instanceof FlexProp)) {
            return masked(column, row, column.getValue(row, numberFormatProvider));
        }
        Object texts = new FlexValueFormatter(null, column.getFieldKey()).getDisplayValueForReport(row, (FlexProp) column.getFieldProperty(), null);
        return texts instanceof List ? String.join(";", (List<String>) texts) : texts;
    }

    /** The value of a field masked in exports (the privacy service's "EXPORT" operation) as the privacy service masks it. */
    static Object masked(ReportColumn column, DynamicObject row, Object value) {
        String lang = Lang.get().toString();
        IDataEntityProperty property = row.getDynamicObjectType().getProperty(column.getFieldKey());
        return property != null && PrivacyCenterUtils.isDesensitizeField(property, lang, "EXPORT", row)
                ? PrivacyCenterUtils.getDesensitizeValue(property, lang, "EXPORT", row, value) : value;
    }

    private static String printable(String text) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            sb.append(ch >= 32 && ch < 127 ? ch : '?');
        }
        return sb.toString();
    }
}
