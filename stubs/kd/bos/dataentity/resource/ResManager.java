// Stand-in for the platform's multi-language resource manager: there are no resource packs, so each
// text is its default (the text written in the code), with {0}-style arguments filled in.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String defaultText, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? defaultText : MessageFormat.format(defaultText.replace("'", "''"), args);
    }

    /** The default text with "%1", "%2" ... replaced by the arguments. */
    public static String loadResFormat(String defaultText, String resourceId, String project, Object... args) {
        String text = defaultText;
        for (int i = args.length; i > 0; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text;
    }
}
