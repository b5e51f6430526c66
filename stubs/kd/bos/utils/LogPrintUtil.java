// Stand-in for the platform's security log: each entry as a log line.
package kd.bos.utils;

import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogPrintUtil {

    private static final Log log = LogFactory.getLog(LogPrintUtil.class);

    private LogPrintUtil() {
    }

    public static void writeLog(SecurityTypeEnum type, AppLogInfo logInfo) {
        log.info(type + ": " + logInfo);
    }
}
