package kd.bos.form.func;

/**
 * 函数参数设置界面插件实现此接口：函数设置界面确定时检查并取回参数设置。
 */
public interface IFuncParamEditor {

    /**
     * 检查参数设置，不通过时把提示写入 errMsg
     */
    boolean checkSetting(StringBuilder errMsg);

    /**
     * 参数设置字符串，返回给函数设置界面的父页面
     */
    String getSetting();
}
