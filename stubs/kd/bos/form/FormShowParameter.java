// Stand-in for the platform's form show parameter: which form to open, how, and with what custom parameters.
package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;

/**
 * Holds the options a page is opened with in plain fields: a new random 32-character page id, the
 * add-new status, a default open style and a map of custom parameters. The root page id falls back
 * to the page's own id, and the form's configuration is looked up in FormMetadataCache by the form
 * id.
 */
public class FormShowParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String formId;
    private String pageId = UUID.randomUUID().toString().replace("-", "");
    private String parentPageId;
    private String parentFormId;
    private String rootPageId;
    private String appId;
    private String serviceAppId;
    private String caption;
    private boolean showTitle = true;
    private boolean hasRight;
    private OperationStatus status = OperationStatus.ADDNEW;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getRootPageId() {
        return rootPageId != null ? rootPageId : pageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** The configuration of the form from the stand-in form metadata. */
    public FormConfig getFormConfig() {
        return FormMetadataCache.getFormConfig(formId);
    }

    /** The key the page's per-user settings are kept under: its form id. */
    public String getSettingKey() {
        return getFormId();
    }

    private String permissionItemId;

    /** The permission item the page is opened under; none by default. */
    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }
}
