// Stand-in for the platform's open style of a shown form: how and where it opens.
package kd.bos.form;

import java.io.Serializable;

public class OpenStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private ShowType showType = ShowType.Default;
    private ShowType clientShowType;
    private String targetKey;
    private StyleCss inlineStyleCss;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public ShowType getClientShowType() {
        return clientShowType;
    }

    public void setClientShowType(ShowType clientShowType) {
        this.clientShowType = clientShowType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public StyleCss getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
