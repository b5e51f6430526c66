// Stand-in for the platform's attachment record: a file a form's page produced, and where to download it.
package kd.bos.mservice.attachment;

import java.io.Serializable;

/**
 * Holds an attachment's app, entity number, download URL, sync status, field type and mapping
 * flag, with plain unchecked accessors.
 */
public class AttachmentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String entityNum;
    private String downloadUrl;
    private SyncStatus syncStatus;
    private FieldType fieldType;
    private boolean writeMapping;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isWriteMapping() {
        return writeMapping;
    }

    public void setWriteMapping(boolean writeMapping) {
        this.writeMapping = writeMapping;
    }
}
