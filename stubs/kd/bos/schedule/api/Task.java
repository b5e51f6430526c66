// Stand-in for the platform's scheduled task interface; the host's "task" step plays the scheduler.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public interface Task {

    void setTaskId(String taskId);

    void execute(RequestContext requestContext, Map<String, Object> customParams) throws KDException;

    void stop() throws KDException;
}
