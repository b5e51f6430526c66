// Stand-in for the platform's search enter listener.
package kd.bos.form.control.events;

import java.util.List;

public interface SearchEnterListener {

    default List<String> getSearchList(SearchEnterEvent e) {
        return null;
    }

    void search(SearchEnterEvent e);
}
