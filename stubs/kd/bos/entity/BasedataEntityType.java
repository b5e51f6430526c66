// Stand-in for the platform's basedata entity type: names its number and name fields.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class BasedataEntityType extends MainEntityType {

    private String numberProperty = "number";
    private String nameProperty = "name";
    private List<String> basedataControllersProp = new ArrayList<>();

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }

    /** The class names of the basedata's controllers (filters it adds to lists and F7). */
    public List<String> getBasedataControllersProp() {
        return basedataControllersProp;
    }

    public void setBasedataControllersProp(List<String> basedataControllersProp) {
        this.basedataControllersProp = basedataControllersProp;
    }
}
