// Stand-in for the platform's error codes; each message pattern takes the thrower's arguments.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist", "实体{0}上不存在字段：{1}");
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "{0}");
    public static final ErrorCode methodInvocation = new ErrorCode("bos.methodInvocation", "{0}");
    public static final ErrorCode render = new ErrorCode("bos.render", "{0}");
    public static final ErrorCode reportHeadEmpty = new ErrorCode("bos.reportHeadEmpty", "{0}");
    public static final ErrorCode reportPluginInitError = new ErrorCode("bos.reportPluginInitError", "{0}");
    public static final ErrorCode reportQueryError = new ErrorCode("bos.reportQueryError", "{0}");
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "{0}");
    public static final ErrorCode sQLRWTimeOut = new ErrorCode("bos.sqlRWTimeOut", "{0}");
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "{0}");
    public static final ErrorCode tableNotDefined = new ErrorCode("bos.tableNotDefined", "{0}");
    public static final ErrorCode variableNameNotFound = new ErrorCode("bos.variableNameNotFound", "{0}");
    public static final ErrorCode zookeepConfiguration = new ErrorCode("bos.zookeepConfiguration", "{0}");
}
