// Stand-in for the platform's URL service: the domain context URL is the setting domain.contextUrl.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl");
    }

    /** The download URL of a file of the file service (the file service stand-in reads its path back from it). */
    public static String getAttachmentFullUrl(String path) {
        String context = getDomainContextUrl();
        return (context == null ? "" : context) + "attachment/download.do?path=" + path;
    }
}
