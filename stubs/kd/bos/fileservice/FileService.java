// Stand-in for the platform's file service interface.
package kd.bos.fileservice;

public interface FileService {

    boolean exists(String path);

    void delete(String path);
}
