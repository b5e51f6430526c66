// Stand-in for the platform's attachment sources.
package kd.bos.mservice.attachment;

public enum FieldType {
    ReportExportButton
}
