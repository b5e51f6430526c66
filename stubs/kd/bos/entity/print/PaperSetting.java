// Stand-in for the platform's print paper setting (a PDF export's page).
package kd.bos.entity.print;

import java.io.Serializable;

public class PaperSetting implements Serializable {

    private static final long serialVersionUID = 1L;
}
