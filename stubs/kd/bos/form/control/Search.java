// Stand-in for the platform's search box: enter and type-ahead reach its enter listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    /** Enter pressed with this text. */
    public void search(String text) {
        for (SearchEnterListener listener : enterListeners) {
            listener.search(new SearchEnterEvent(this, text));
        }
    }

    /** Type-ahead: the first listener's non-null list is sent to the client. */
    public List<String> getSearchList(String text) {
        for (SearchEnterListener listener : enterListeners) {
            List<String> list = listener.getSearchList(new SearchEnterEvent(this, text));
            if (list != null) {
                getClientProxy().invokeControlMethod(key, "setSearchList", list);
                return list;
            }
        }
        return new ArrayList<>();
    }
}
