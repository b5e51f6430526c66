// Stand-in for the platform's file service: real files under the folder that the system property
// bos.file.root names (default: bos-files in the temporary folder); a path, or the path of a download URL, is taken relative to it.
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FileServiceFactory {

    public static File getFile(String path) {
        int at = path.indexOf("path=");
        if (at >= 0) {
            path = path.substring(at + 5).split("&")[0];
        }
        File root = new File(System.getProperty("bos.file.root", new File(System.getProperty("java.io.tmpdir"), "bos-files").getPath()));
        return new File(root, path);
    }

    public static FileService getAttachmentFileService() {
        return new FileService() {
            public boolean exists(String path) {
                return getFile(path).isFile();
            }

            public String upload(FileItem item) {
                File file = getFile(item.getPath());
                file.getParentFile().mkdirs();
                try {
                    Files.copy(item.getInputStream(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return item.getPath();
            }

            public void delete(String path) {
                try {
                    Files.delete(getFile(path).toPath());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }
}
