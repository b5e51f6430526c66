// Stand-in for the platform's business app service interface.
package kd.bos.devportal.api;

public interface BizAppService {

    String getAppIdByFormNum(String formNumber);
}
