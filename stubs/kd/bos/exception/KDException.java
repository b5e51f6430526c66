// Stand-in for the platform's exception: an error code whose {0}-style pattern takes the arguments.
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(String message) {
        super(message);
        this.errorCode = null;
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super((args == null || args.length == 0) && cause != null ? cause.getMessage() : format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        String message = errorCode.getMessage();
        return message == null || args == null || args.length == 0 ? message : MessageFormat.format(message.replace("'", "''"), args);
    }
}
