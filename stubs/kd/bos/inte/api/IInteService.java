// Stand-in for the platform's internationalisation service interface: a user's formats.
package kd.bos.inte.api;

import java.util.Map;

public interface IInteService {

    /** "numberFormat", "timeFormat", "currencyFormat" (maps) and "dateFormat" (a pattern). */
    Map<String, Object> getUserFormat(long userId);
}
