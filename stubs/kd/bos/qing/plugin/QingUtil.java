// Stand-in for the BI service's helper: the theme is the setting qing.theme, "ierp" when unset.
package kd.bos.qing.plugin;

public class QingUtil {

    public String getQingTheme() {
        return System.getProperty("qing.theme", "ierp");
    }
}
