/*
 * Settings of the mobile advanced filter panel: three boolean switches and a list of initial
 * fields. The property attributes on the getters mark which values are part of the control's
 * metadata. Each boolean has a plain setter and defaults to false.
 */
package kd.bos.filter.mcontrol;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.filter.DefaultHiddenField;
import kd.bos.form.container.Container;

/**
 * 移动端高级过滤面板：用户可否配置、初始显示的字段、过滤项同步与记住过滤条件。
 */
public class MobAdvFilterPanel extends Container {

    private boolean userConfiguration;
    /**
     * Has no setter and starts empty, so items are added to the returned list itself.
     */
    private List<DefaultHiddenField> userInitialField = new ArrayList<>();
    private boolean synchronizeFilterItems;
    private boolean rememberFilterCriteria;

    @SimplePropertyAttribute
    public boolean isUserConfiguration() {
        return userConfiguration;
    }

    public void setUserConfiguration(boolean userConfiguration) {
        this.userConfiguration = userConfiguration;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = DefaultHiddenField.class)
    public List<DefaultHiddenField> getUserInitialField() {
        return userInitialField;
    }

    @SimplePropertyAttribute
    public boolean isSynchronizeFilterItems() {
        return synchronizeFilterItems;
    }

    public void setSynchronizeFilterItems(boolean synchronizeFilterItems) {
        this.synchronizeFilterItems = synchronizeFilterItems;
    }

    @SimplePropertyAttribute
    public boolean isRememberFilterCriteria() {
        return rememberFilterCriteria;
    }

    public void setRememberFilterCriteria(boolean rememberFilterCriteria) {
        this.rememberFilterCriteria = rememberFilterCriteria;
    }
}
