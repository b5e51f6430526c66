// Stand-in for the platform's developer (ISV) information: the product's own developer.
package kd.bos.isv;

public class ISVService {

    private static final ISVInfo KINGDEE = new ISVInfo("kingdee");

    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        return KINGDEE;
    }

    public static class ISVInfo {

        private final String id;

        public ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
