// Stand-in for the platform's app menu metadata: appId is the number of the app the menu belongs to,
// parentId the deployed app id (top menus) or the parent menu's id.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo implements NodeInfo {

    private String id;
    private String appId;
    private String parentId;
    private LocaleString name;
    private boolean visible = true;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public LocaleString getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : new LocaleString(name);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String getNodeType() {
        return "menu";
    }
}
