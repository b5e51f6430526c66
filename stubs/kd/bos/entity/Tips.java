// Stand-in for the platform's tips of a control: the help text shown beside it on the client.
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Tips implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private LocaleString content;

    /** How the tips show (e.g. "text", "link"). */
    @SimplePropertyAttribute(name = "Type")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SimplePropertyAttribute(name = "Content")
    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
