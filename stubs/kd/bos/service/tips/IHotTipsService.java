// Stand-in for the platform's hot tips service interface.
package kd.bos.service.tips;

import java.util.List;

public interface IHotTipsService {

    boolean enableHotTips();

    List<Object> getHotTips(String pageId);
}
