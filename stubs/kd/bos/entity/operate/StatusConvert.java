// Stand-in for the platform's status conversion operation (disable, enable).
package kd.bos.entity.operate;

import kd.bos.form.operate.AbstractOperate;

public class StatusConvert extends AbstractOperate {

    public StatusConvert(String operateKey, String type) {
        super(operateKey, type);
    }
}
