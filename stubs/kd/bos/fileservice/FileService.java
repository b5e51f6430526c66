// Stand-in for the platform's file service interface.
package kd.bos.fileservice;

public interface FileService {

    boolean exists(String path);

    void delete(String path);

    /** Stores the item's content under its path; answers the path it can be downloaded by. */
    String upload(FileItem item);
}
