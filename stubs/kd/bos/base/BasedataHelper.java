// Stand-in for the platform's basedata helper: creates the controllers a basedata entity names.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;

public class BasedataHelper {

    private BasedataHelper() {
    }

    /** One new controller per class name, in order; names of other classes are left out. */
    public static List<IBasedataController> createPlugin(List<String> controllerClassNames) {
        List<IBasedataController> controllers = new ArrayList<>();
        if (controllerClassNames == null) {
            return controllers;
        }
        for (String className : controllerClassNames) {
            Object controller = TypesContainer.createInstance(className);
            if (controller instanceof IBasedataController) {
                controllers.add((IBasedataController) controller);
            }
        }
        return controllers;
    }
}
