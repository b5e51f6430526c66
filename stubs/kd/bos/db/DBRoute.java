// Stand-in for the platform's database route: the name of a database; all routes reach the one
// stand-in database.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute meta = new DBRoute("meta");
    public static final DBRoute basedata = new DBRoute("basedata");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
