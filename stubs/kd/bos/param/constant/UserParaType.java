// Stand-in for the platform's user option parameter types.
package kd.bos.param.constant;

public class UserParaType {

    public static final String GRID = "grid";

    private UserParaType() {
    }
}
