// Stand-in for the platform's filter grid control: condition rows over an entity, kept in its state.
package kd.bos.form.control;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

    private String entityNumber;
    private final FilterGridState filterGridState = new FilterGridState();

    /** The entity whose fields the conditions are on. */
    @SimplePropertyAttribute(name = "EntityNumber")
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    /** Shows the condition in the grid. */
    public void SetValue(FilterCondition condition) {
        filterGridState.filterCondition = condition;
        clientViewProxy.invokeControlMethod(key, "setValue", condition);
    }

    public static class FilterGridState {

        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
