// Stand-in for the platform's system parameter service interface.
package kd.bos.mservice.sysparam;

public interface SystemParamService {

    Object loadPublicParameterFromCache(String name);
}
