// Stand-in for the platform's status conversion operation (disable, enable).
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class StatusConvert extends FormOperate {

    public StatusConvert(String operateKey, String type) {
        super(operateKey, type);
    }
}
