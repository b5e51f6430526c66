// Stand-in for the platform's format factory: a user's format settings.
package kd.bos.entity.format;

public class FormatFactory {

    private FormatFactory() {
    }

    /** The user's formats; the stand-in keeps no per-user settings, so the platform defaults. */
    public static FormatObject getFormat(Long userId) {
        return new FormatObject(userId == null ? 0L : userId);
    }
}
