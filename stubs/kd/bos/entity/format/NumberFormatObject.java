// Stand-in for the platform's user number format setting.
package kd.bos.entity.format;

import java.io.Serializable;
import java.util.HashMap;

public class NumberFormatObject extends HashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = 1L;
}
