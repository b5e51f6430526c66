// Stand-in for the platform's time service: the system clock.
package kd.bos.time;

import java.util.Date;

import kd.bos.service.ITimeService;

public class TimeService implements ITimeService {

    @Override
    public Date getCurrentSystemTime() {
        return new Date();
    }
}
