// Stand-in for the platform's list model context: the page and app a list query runs for, and the
// sum fields it totals per currency.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class ListModelContext {

    private String rootPageId;
    private String appId;
    private List<String> mulCurrencyFields = new ArrayList<>();

    public String getRootPageId() {
        return rootPageId;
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

    /** The sum fields totalled per currency in the list's sum row. */
    public List<String> getMulCurrencyFields() {
        return mulCurrencyFields;
    }

    public void setMulCurrencyFields(List<String> mulCurrencyFields) {
        this.mulCurrencyFields = mulCurrencyFields == null ? new ArrayList<>() : mulCurrencyFields;
    }
}
