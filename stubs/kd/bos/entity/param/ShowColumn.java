// Stand-in for the platform's column of a lookup list sent to the client: id, caption and whether it shows.
package kd.bos.entity.param;

import java.io.Serializable;

public class ShowColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String caption;
    private boolean visible = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
