// Stand-in for the platform's cloud metadata cache: the clouds the host registers from a scenario.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class CloudMetadataCache {

    private static final Map<String, CloudInfo> CLOUDS = new LinkedHashMap<>();

    public static Map<String, CloudInfo> getAllCloudInfo() {
        return CLOUDS;
    }

    public static void register(CloudInfo cloudInfo) {
        CLOUDS.put(cloudInfo.getId(), cloudInfo);
    }
}
