/*
 * Runs the report-file cleanup task in a scenario and checks its results. The scenario seeds a
 * table of file records whose creation times are set relative to now, stores some of those files,
 * and runs the task with an hour window. It then reads back each row's deleted flag and lists the
 * files left under r.
 */
package kd.bos.report.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.Scenario;

class AutoDeleteReportFileTaskTest {

    private static String scenario(Object deleteBeforeHour) {
        return "{'sql': ['create table t_bas_report_files_path (FID bigint, FPATH varchar(200), FCREATETIME timestamp, FISDELETED char(1), FDELETETIME timestamp)',"
                + "'insert into t_bas_report_files_path values (1, `r/h5.xlsx`, dateadd(`HOUR`, -5, current_timestamp), `0`, null),"
                + " (2, `r/h1.xlsx`, dateadd(`MINUTE`, -90, current_timestamp), `0`, null), (3, `r/now.xlsx`, current_timestamp, `0`, null),"
                + " (4, `r/none.xlsx`, dateadd(`HOUR`, -6, current_timestamp), `0`, null), (5, `r/d40.xlsx`, dateadd(`DAY`, -40, current_timestamp), `1`, null),"
                + " (6, `r/d40b.xlsx`, dateadd(`DAY`, -40, current_timestamp), `0`, null)'],"
                + "'files': {'r/h5.xlsx': 'x', 'r/h1.xlsx': 'x', 'r/now.xlsx': 'x', 'r/d40b.xlsx': 'x'},"
                + "'steps': [{'task': 'kd.bos.report.export.AutoDeleteReportFileTask', 'params': {'deleteBeforeHour': " + deleteBeforeHour + "}},"
                + " {'sql': 'select FID, FISDELETED from t_bas_report_files_path order by FID'}, {'files': 'r'}]}";
    }

    @Test
    void deletesFilesOlderThanTheHoursAndPurgesOldFlaggedRows() {
        // rows 5 and 6 were created over a month ago: once flagged they are purged
        List<JSONObject> lines = Scenario.run(scenario(1));
        // With a 1-hour window, rows 1, 2 and 4 (older than an hour) get flagged, even though row
        // 4 has no file. Row 3 stays unflagged.
        assertEquals("[{\"FID\":1,\"FISDELETED\":\"1\"},{\"FID\":2,\"FISDELETED\":\"1\"},{\"FID\":3,\"FISDELETED\":\"0\"},"
                + "{\"FID\":4,\"FISDELETED\":\"1\"}]", lines.get(1).getString("result"));
        assertEquals("[\"now.xlsx\"]", lines.get(2).getString("result"));
    }

    @Test
    void hourWindowOutOfRangeFallsBackToTwoHours() {
        // Both 25 and -1 act as 2 hours. So r/h5.xlsx (5 hours) and r/d40b.xlsx go, while
        // r/h1.xlsx (90 minutes) stays with now.xlsx.
        List<JSONObject> lines = Scenario.run(scenario(25));
        assertEquals("[\"h1.xlsx\",\"now.xlsx\"]", lines.get(2).getString("result"));
        assertEquals("[\"h1.xlsx\",\"now.xlsx\"]", Scenario.run(scenario(-1)).get(2).getString("result"));
    }
}
