// Stand-in for the platform's user config: one setting (JSON text) a user keeps under a key.
package kd.bos.entity.userconfig;

public class UserConfig {

    private long userId;
    private String key;
    private String setting;

    public UserConfig(long userId, String key, String setting) {
        this.userId = userId;
        this.key = key;
        this.setting = setting;
    }

    public String getSetting() {
        return setting;
    }
}
