// Stand-in for the platform's container control: a control holding child controls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.control.Control;

public class Container extends Control {

    protected List<Control> items = new ArrayList<>();

    @CollectionPropertyAttribute(name = "Items", collectionItemPropertyType = Control.class)
    public List<Control> getItems() {
        return items;
    }
}
