// Stand-in for the platform's error codes of the sharded database layer.
package kd.bos.exception;

public class XDBErrorCode {

    public static final ErrorCode exceedShardingTableQueryLimit = new ErrorCode("xdb.exceedShardingTableQueryLimit", "{0}");

    private XDBErrorCode() {
    }
}
