// Stand-in for the platform's user service: the settings each user saved (list columns, widths ...).
package kd.bos.service;

public interface IUserService {

    /** The user's setting under that key; null when never saved. */
    String getSetting(long userId, String key);

    void setSetting(long userId, String key, String value);
}
