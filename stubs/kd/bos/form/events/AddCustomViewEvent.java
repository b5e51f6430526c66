// Stand-in for the platform's event in which list plug-ins add custom views (view key -> caption).
package kd.bos.form.events;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddCustomViewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> customViews = new LinkedHashMap<>();

    public AddCustomViewEvent(Object source) {
        super(source);
    }

    public void addCustomView(String key, String caption) {
        customViews.put(key, caption);
    }

    /** The views added so far, in order. */
    public Map<String, String> getCustomViews() {
        return customViews;
    }
}
