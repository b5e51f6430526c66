// Stand-in for the platform's data archive service: the archive routes an entity's data was moved to (the scenario's "archive" parameters).
package kd.bos.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.mvc.SystemParameters;

public class ArchiveServiceHelper {

    /** The scenario parameter holding the archives: {"archive": {"entity number": ["archive key", ...]}}. */
    public static final String ARCHIVE_PARAMETERS = "archive";

    private ArchiveServiceHelper() {
    }

    /**
     * The archive keys of the entity's data on that route, in their order; empty when none is
     * configured (the entity was never archived).
     */
    public static List<String> getArchiveKeys(String dbRouteKey, String entityNumber) {
        List<String> keys = new ArrayList<>();
        Object archives = SystemParameters.getValues().get(ARCHIVE_PARAMETERS);
        if (archives instanceof Map && entityNumber != null) {
            Object entityArchives = ((Map<?, ?>) archives).get(entityNumber);
            if (entityArchives instanceof List) {
                for (Object key : (List<?>) entityArchives) {
                    if (key != null) {
                        keys.add(key.toString());
                    }
                }
            }
        }
        return keys;
    }
}
