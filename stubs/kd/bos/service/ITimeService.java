// Stand-in for the platform's time service interface.
package kd.bos.service;

import java.util.Date;

public interface ITimeService {

    Date getCurrentSystemTime();
}
