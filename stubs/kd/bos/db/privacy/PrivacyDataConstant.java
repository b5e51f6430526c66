// Stand-in for the platform's privacy constants: the error code of a refused privacy (decrypt) request.
package kd.bos.db.privacy;

import kd.bos.exception.ErrorCode;

public class PrivacyDataConstant {

    /** Raised when the user may not see a masked value in plain text. */
    public static final ErrorCode ERRORCODE = new ErrorCode("bos.privacy.nopermission",
            "You have no permission to view the plain value of field {0}.");

    private PrivacyDataConstant() {
    }
}
