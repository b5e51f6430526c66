// Stand-in for the platform's result of a report queried in batches, with its batch loading state.
package kd.bos.entity.report;

public class ReportByBatchTaskResult extends ReportTaskResult {

    private static final long serialVersionUID = 1L;

    private final BatchLoadInfo batchLoadInfo = new BatchLoadInfo();

    public BatchLoadInfo getBatchLoadInfo() {
        return batchLoadInfo;
    }

    public static class BatchLoadInfo implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        private boolean allBatchLoaded = true;

        public boolean isAllBatchLoaded() {
            return allBatchLoaded;
        }

        private int estimateTotalRowCount;

        /** The rows expected once all batches are loaded; 0 when not known. */
        public int getEstimateTotalRowCount() {
            return estimateTotalRowCount;
        }
    }
}
