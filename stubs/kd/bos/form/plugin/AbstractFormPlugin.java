// Stand-in for the platform's form plug-in base class.
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener {

    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /** Registers this plug-in for clicks on the controls with these keys. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control != null) {
                control.addClickListener(this);
            }
        }
    }
}
