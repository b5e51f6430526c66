// Stand-in for the platform's services a report page uses: user formats, product settings, hot tips,
// runtime metadata and business apps, from the scenario's forms and parameters.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.devportal.api.BizAppService;
import kd.bos.form.FormMetadataCache;
import kd.bos.inte.api.IInteService;
import kd.bos.mvc.SystemParameters;
import kd.bos.product.ProductSettingService;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.tips.IHotTipsService;

public class ReportServices {

    private ReportServices() {
    }

    /** Every user has the default formats: numbers and times as they are, dates "yyyy-MM-dd". */
    public static class InteService implements IInteService {
        @Override
        public Map<String, Object> getUserFormat(long userId) {
            Map<String, Object> format = new HashMap<>();
            format.put("numberFormat", new HashMap<>());
            format.put("timeFormat", new HashMap<>());
            format.put("currencyFormat", new HashMap<>());
            format.put("dateFormat", "yyyy-MM-dd");
            return format;
        }
    }

    /** The parameter "formDisVistCtl": {formId: [control keys]}; none by default. */
    public static class ProductSetting implements ProductSettingService {
        @Override
        @SuppressWarnings("unchecked")
        public List<String> getFormDisVistCtl(String formId) {
            Object all = SystemParameters.getValues().get("formDisVistCtl");
            Object controls = all instanceof Map ? ((Map<String, Object>) all).get(formId) : null;
            return controls instanceof List ? (List<String>) controls : new ArrayList<>();
        }
    }

    /** No hot tips are published here. */
    public static class HotTips implements IHotTipsService {
        @Override
        public boolean enableHotTips() {
            return false;
        }

        @Override
        public List<Object> getHotTips(String pageId) {
            return new ArrayList<>();
        }
    }

    /**
     * A form's runtime metadata is its definition's "runtimeMeta" (JSON text), when given; its mobile list
     * metadata of a key ("FilterSort", "MobAdvFilter") is the control under that key of its "mobListMeta",
     * as {control type's simple name: control JSON text}.
     */
    public static class Metadata implements MetadataService {
        @Override
        public String loadFormRuntimeMeta(String formId, int metaType, String key) {
            JSONObject definition = FormMetadataCache.getDefinition(formId);
            if (metaType == kd.bos.entity.RuntimeMetaType.MobList.getValue()) {
                JSONObject meta = definition == null ? null : definition.getJSONObject("mobListMeta");
                JSONObject control = meta == null ? null : meta.getJSONObject(key);
                if (control == null) {
                    return null;
                }
                JSONObject runtimeMeta = new JSONObject();
                String type = control.getString("_Type_");
                runtimeMeta.put(type.substring(type.lastIndexOf('.') + 1), control.toJSONString());
                return runtimeMeta.toJSONString();
            }
            return definition == null ? null : definition.getString("runtimeMeta");
        }
    }

    /** A form's app is its definition's "appId". */
    public static class BizApp implements BizAppService {
        @Override
        public String getAppIdByFormNum(String formNumber) {
            JSONObject definition = FormMetadataCache.getDefinition(formNumber);
            return definition == null ? null : definition.getString("appId");
        }
    }
}
