// Stand-in for the platform's flex field property: a reference to a flex entity row whose fields are the dimensions.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.RegisterFlexPropertyArgs;

public class FlexProp extends BasedataProp {

    private String basePropertyKey;

    /** The basedata field of the same entity the dimensions belong to. */
    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    /** Tells the listener each dimension (each field of the flex entity but its pk); answers what it told. */
    public List<RegisterFlexPropertyArgs> extendFlexProperties(String flexEntityKey, Consumer<RegisterFlexPropertyArgs> listener) {
        List<RegisterFlexPropertyArgs> registered = new ArrayList<>();
        MainEntityType flexType = (MainEntityType) getComplexType();
        for (IDataEntityProperty dimension : flexType.getProperties()) {
            if (dimension != flexType.getPrimaryKey()) {
                RegisterFlexPropertyArgs args = new RegisterFlexPropertyArgs(flexType, this, dimension);
                listener.accept(args);
                registered.add(args);
            }
        }
        return registered;
    }

    /** The flex type: that of the flex entity the field refers to. */
    public int getFlexTypeId() {
        return kd.bos.entity.flex.FlexEntityMetaUtils.getFlexTypeId(((MainEntityType) getComplexType()).getName());
    }
}
