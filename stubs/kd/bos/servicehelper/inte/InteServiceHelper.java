// Stand-in for the platform's internationalisation service helper (looked up by name by BillList):
// a user's number, date and currency formats.
package kd.bos.servicehelper.inte;

import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;

public class InteServiceHelper {

    private InteServiceHelper() {
    }

    /** The user's formats (the format factory's: the platform defaults, no per-user settings are kept). */
    public static FormatObject getUserFormat(Long userId) {
        return FormatFactory.getFormat(userId);
    }
}
