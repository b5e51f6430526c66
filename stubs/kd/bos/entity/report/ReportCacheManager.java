// Stand-in for the platform's report cache manager: one in-memory report cache for the process.
package kd.bos.entity.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds report page state in one process-wide concurrent map, keyed by page id, sometimes a
 * control id, and a suffix, so each getter gives null until its setter has stored a value.
 */
public class ReportCacheManager {

    private static final ReportCacheManager INSTANCE = new ReportCacheManager();

    private final IReportCache cache = new MemoryReportCache();

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    public IReportCache getCache() {
        return cache;
    }

    private static class MemoryReportCache implements IReportCache {

        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        private <T> T get(String key) {
            return (T) values.get(key);
        }

        /**
         * ConcurrentHashMap rejects null values, so storing null removes the key instead.
         */
        private void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public ReportQueryParam getReportQueryParam(String pageId) {
            return get(pageId + ".queryparam");
        }

        @Override
        public void setReportQueryParam(String pageId, ReportQueryParam param) {
            put(pageId + ".queryparam", param);
        }

        @Override
        public ReportTaskParam getReportTaskParam(String pageId, String ctrlId) {
            return get(pageId + "." + ctrlId + ".taskparam");
        }

        @Override
        public void setReportTaskParam(String pageId, String ctrlId, ReportTaskParam param) {
            put(pageId + "." + ctrlId + ".taskparam", param);
        }

        @Override
        public Object getOtherQueryParam(ReportTaskParam param, String pageId) {
            return get(pageId + ".selectedobj");
        }

        @Override
        public void setOtherQueryParam(String pageId, Object selectedObj) {
            put(pageId + ".selectedobj", selectedObj);
        }

        @Override
        public ReportTaskResult getReportTaskResult(String pageId, String ctrlId) {
            return get(pageId + "." + ctrlId + ".result");
        }

        @Override
        public void setReportTaskResult(String pageId, String ctrlId, ReportTaskResult result) {
            put(pageId + "." + ctrlId + ".result", result);
        }

        @Override
        public void setProgress(String pageId, int progress) {
            put(pageId + ".progress", progress);
        }

        @Override
        public void setExceptionMsg(String pageId, String message) {
            put(pageId + ".exception", message);
        }
    }
}
