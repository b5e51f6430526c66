package kd.bos.filter;

import kd.bos.entity.filter.FilterField;

public class VirtualFilterField extends FilterField {

    /**
     * 用于标识虚拟字段类型
     *
     * @return true if virtual field
     */
    public boolean isVirtualFilterField() {
        return true;
    }
}
