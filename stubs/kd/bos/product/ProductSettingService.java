// Stand-in for the platform's product setting service interface: controls a product edition hides.
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {

    /** The controls of the form the product may not show. */
    List<String> getFormDisVistCtl(String formId);
}
