/*
 * Scheduled task that finds report-file records at or before a configurable number of hours ago
 * that are still flagged not deleted, then removes their files from the attachment file service.
 * It then flags the records deleted and purges deleted records more than a month old. One
 * timestamp taken at the start of execute serves as the base for the hour cutoff, as the delete
 * time and as the base for the month cutoff.
 */
package kd.bos.report.export;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.Task;
import kd.bos.service.KDDateUtils;

/**
 * 报表文件自动删除TASK，删除指定小时数之前生成的报表文件
 */
public class AutoDeleteReportFileTask implements Task {

    private static Log logger = LogFactory.getLog(AutoDeleteReportFileTask.class);

    private String taskId;

    public AutoDeleteReportFileTask() {
    }

    @Override
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> customParams) throws KDException {
        // The query uses this name, while updateDeletedStatus and deleteRecord spell the same
        // table name out literally.
        String tableName = "t_bas_report_files_path";
        Date currentDate = new Date();
        int deleteBeforeHour = 2;
        // The parameter value is converted through toString. A missing or blank value keeps the
        // two-hour default.
        if (customParams != null && StringUtils.isNotBlank(customParams.get("deleteBeforeHour"))) {
            deleteBeforeHour = Integer.parseInt(customParams.get("deleteBeforeHour").toString());
        }
        //保障参数正确性
        if (deleteBeforeHour < 0 || deleteBeforeHour > 24) {
            // Out-of-range values fall back to 2 rather than being clamped, so 30 becomes 2, not
            // 24. A value of 0 is allowed and makes the cutoff the current time.
            deleteBeforeHour = 2;
        }
        // For example, a run at 10:00 with 5 gives a cutoff of 05:00, so records created at or
        // before 05:00 qualify.
        Date beforeHourDate = KDDateUtils.addHours(currentDate, -deleteBeforeHour);
        // Each run reads at most 10000 rows. Rows left over stay flagged "0", so later runs pick
        // them up.
        String sql = String.format("select top 10000 FID,FPATH from %s where FCREATETIME <=? and FISDELETED = ?", tableName);
        SqlParameter[] sqlParams = new SqlParameter[2];
        sqlParams[0] = new SqlParameter(":FCREATETIME", Types.TIMESTAMP, beforeHourDate);
        sqlParams[1] = new SqlParameter(":FISDELETED", Types.CHAR, "0");

        // id To path
        Map<Object, String> paths = new HashMap<>(16);
        // Rows are gathered into a map keyed by FID, and try-with-resources closes the DataSet
        // before any file is touched.
        try (DataSet dataSet = DB.queryDataSet("AutoDeleteReportFileTask", DBRoute.of("sys"), sql, sqlParams)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                paths.put(row.get("FID"), row.getString("FPATH"));
            }
        }

        List<String> deletePath = new ArrayList<>(paths.size());
        List<String> notDeletePath = new ArrayList<>(paths.size());
        Set<Object> notDeleteFileIds = new HashSet<>(paths.size());
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        // A file is deleted only when its path is non-blank and exists. Blank or already missing
        // paths are not counted as failures, so their records are also flagged deleted below.
        for (Map.Entry<Object, String> data : paths.entrySet()) {
            String url = data.getValue();
            try {
                if (StringUtils.isNotBlank(url) && fileService.exists(url)) {
                    fileService.delete(url);
                    deletePath.add(url);
                }
            } catch (Exception e) {
                // An exception from exists or delete keeps this record flagged "0", so a later run
                // tries it again.
                notDeletePath.add(url);
                notDeleteFileIds.add(data.getKey());
            }
        }
        if (!CollectionUtils.isEmpty(notDeletePath)) {
            logger.error(String.format("delete report file fail, total: %s, files: %s", notDeletePath.size(), Arrays.toString(notDeletePath.toArray())));
        }
        if (!CollectionUtils.isEmpty(deletePath)) {
            logger.info(String.format("delete report file, total: %s, files: %s", deletePath.size(), Arrays.toString(deletePath.toArray())));
        }
        //更新标识
        Set<Object> allPath = paths.keySet();
        // keySet is a view of paths, so removeAll also drops the failed ids from the map. The ids
        // left are the successful ones plus the blank and missing ones.
        allPath.removeAll(notDeleteFileIds);
        updateDeletedStatus(allPath, currentDate);

        //删除一个月前的标识记录
        deleteRecord(currentDate);
    }

    /**
     * Sets FISDELETED "1" and FDELETETIME for each id in one batch, binding ids as BIGINT. An
     * empty set sends no statement.
     */
    private void updateDeletedStatus(Set<Object> idList, Date date) {
        if (CollectionUtils.isEmpty(idList)) {
            return;
        }
        List<Object[]> params = new ArrayList<>(idList.size());
        String update = "update t_bas_report_files_path set FISDELETED = ?, FDELETETIME = ? where FID = ? ";
        for (Object id : idList) {
            SqlParameter[] sqlParams = new SqlParameter[3];
            sqlParams[0] = new SqlParameter(":FISDELETED", Types.CHAR, "1");
            sqlParams[1] = new SqlParameter(":FDELETETIME", Types.TIMESTAMP, date);
            sqlParams[2] = new SqlParameter(":FID", Types.BIGINT, id);
            params.add(sqlParams);
        }
        DB.executeBatch(DBRoute.of("sys"), update,  params);
    }

    /**
     * Purges only records already flagged "1" whose creation time is at or before one month before
     * the run. Records still flagged "0" stay whatever their age.
     */
    private void deleteRecord(Date currentDate) {
        Date monthAgo = KDDateUtils.addMonths(currentDate, -1);
        String deleteSql = "delete from t_bas_report_files_path where FCREATETIME <=? and FISDELETED = ?";
        SqlParameter[] sqlParams = new SqlParameter[2];
        sqlParams[0] = new SqlParameter(":FCREATETIME", Types.TIMESTAMP, monthAgo);
        sqlParams[1] = new SqlParameter(":FISDELETED", Types.CHAR, "1");
        DB.execute(DBRoute.of("sys"), deleteSql, sqlParams);
    }

    @Override
    public void stop() throws KDException {

    }
}
