// Stand-in for the platform's form service interface.
package kd.bos.mservice.form;

public interface FormService {

    void batchInvokeAction(String pageId, String params);

    void sessionEnd(String sessionId);

    void releaseRootPage(String pageId, boolean immediately);
}
