// Stand-in for the platform's app metadata: id is the deployed app's id, appId its number.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo implements NodeInfo {

    private String id;
    private String appId;
    private String cloudId;
    private LocaleString name;
    private boolean visible = true;
    private String deployStatus = "2";
    private String homeId;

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

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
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

    public String getDeployStatus() {
        return deployStatus;
    }

    public void setDeployStatus(String deployStatus) {
        this.deployStatus = deployStatus;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    @Override
    public String getNodeType() {
        return "app";
    }
}
