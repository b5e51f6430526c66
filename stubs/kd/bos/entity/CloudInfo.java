// Stand-in for the platform's business cloud metadata.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class CloudInfo implements NodeInfo {

    private String id;
    private String number;
    private LocaleString name;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public LocaleString getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : new LocaleString(name);
    }

    @Override
    public String getNodeType() {
        return "cloud";
    }
}
