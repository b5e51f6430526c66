// Stand-in for the platform's colleague-circle share data that a page puts in its cache ("yzjSocialShareData").
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class YzjSocialShareDataModel {

    private ArrayList<ShareContent> shareContent;

    public ArrayList<ShareContent> getShareContent() {
        return shareContent;
    }

    public void setShareContent(ArrayList<ShareContent> shareContent) {
        this.shareContent = shareContent;
    }

    /** One shared item. */
    public static class ShareContent {
        private String title;
        private String webpageUrl;
        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
