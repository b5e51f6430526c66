// Stand-in for the platform's container control: a control holding child controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

public class Container extends Control {

    protected List<Control> items = new ArrayList<>();

    @CollectionPropertyAttribute(name = "Items", collectionItemPropertyType = Control.class)
    public List<Control> getItems() {
        return items;
    }

    /** Binds the child controls, in their order. */
    @Override
    public void bindData(BindingContext bindingContext) {
        for (Control item : items) {
            item.bindData(bindingContext);
        }
    }

    /** The container's configuration for the client, with its children's under "items". */
    @Override
    public Map<String, Object> createClientConfig() {
        Map<String, Object> config = super.createClientConfig();
        createChildClientConfigs(config);
        return config;
    }

    /** Puts the child controls' configurations under "items". */
    protected void createChildClientConfigs(Map<String, Object> map) {
        List<Map<String, Object>> children = new ArrayList<>(items.size());
        for (Control item : items) {
            children.add(item.createClientConfig());
        }
        map.put("items", children);
    }
}
