// Stand-in for the platform's user config query: reads a user's setting from t_bas_userconfig (fuserid, fkey, fsetting) in the stand-in database.
package kd.bos.userconfig;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.userconfig.UserConfig;

public class UserConfigQuery {

    /** The user's config under that key; null when the user keeps none. */
    public UserConfig getUserConfig(String key, long userId) {
        DB.execute(DBRoute.meta, "create table if not exists t_bas_userconfig (fuserid bigint, fkey varchar(200), fsetting clob)");
        String setting = DB.query(DBRoute.meta, "select fsetting from t_bas_userconfig where fuserid = ? and fkey = ?",
                new Object[] {userId, key}, rs -> rs.next() ? rs.getString(1) : null);
        return setting == null ? null : new UserConfig(userId, key, setting);
    }
}
