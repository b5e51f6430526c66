// Stand-in for the outside natural-language search service: opened per bill form by the scenario's "nlp" parameters; a sentence is read by finding the captions of the form's filter fields in it.
package kd.bos.mvc.ais;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ais.mservice.AisEntityService;
import kd.bos.form.FormMetadataCache;
import kd.bos.mvc.SystemParameters;

/**
 * The guide comes from {"nlp": {"bill form id": "guide text"}} (the panel asks by its bill form); a form not listed has the
 * search closed. A sentence is analysed against the fields of the form's filter metadata (each
 * object with a FieldName and a Caption): a field whose caption the sentence holds gets the text
 * after it (past "为", "是", "=", ":" and blanks, up to the next blank or "，", ",", "、", "且", "和")
 * as an equals ("67") condition. No field found: error code 20001.
 */
public class AisEntityServiceImpl implements AisEntityService {

    public static final String NLP_PARAMETERS = "nlp";

    private static final String LEADING = "为是=：: ";
    private static final String ENDING = " ，,、且和;；";

    @Override
    public String getNLPSearchGuide(String entityNumber) {
        Object nlp = SystemParameters.getValues().get(NLP_PARAMETERS);
        if (nlp instanceof Map && entityNumber != null) {
            Object guide = ((Map<?, ?>) nlp).get(entityNumber);
            return guide == null ? null : guide.toString();
        }
        return null;
    }

    @Override
    public String nlTofilter(String billFormId, String searchContent) {
        Map<String, Object> response = new LinkedHashMap<>();
        List<Map<String, Object>> filters = new ArrayList<>();
        Map<String, Object> filterMeta = FormMetadataCache.getFilterMeta(billFormId);
        if (filterMeta != null && searchContent != null) {
            Map<String, String> captions = new LinkedHashMap<>();
            for (Object meta : filterMeta.values()) {
                collectFields(JSON.parse(meta.toString()), captions);
            }
            for (Map.Entry<String, String> field : captions.entrySet()) {
                String value = valueAfter(searchContent, field.getValue());
                if (value != null) {
                    Map<String, Object> filter = new LinkedHashMap<>();
                    filter.put("field", field.getKey());
                    filter.put("cp", "=");
                    filter.put("id", "67");
                    List<String> values = new ArrayList<>();
                    values.add(value);
                    filter.put("value", values);
                    filters.add(filter);
                }
            }
        }
        if (filters.isEmpty()) {
            response.put("errcode", 20001);
            response.put("errmsg", "no filter field found in the sentence");
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("filter", filters);
            response.put("errcode", 0);
            response.put("data", data);
        }
        return JSON.toJSONString(response);
    }

    /** Field name -> caption of every object of the metadata with a FieldName and a Caption; the first caption of a field stays. */
    private static void collectFields(Object node, Map<String, String> captions) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            String fieldName = null;
            String caption = null;
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                if ("FieldName".equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                    fieldName = entry.getValue().toString();
                } else if ("Caption".equalsIgnoreCase(entry.getKey())) {
                    caption = captionText(entry.getValue());
                }
                collectFields(entry.getValue(), captions);
            }
            if (fieldName != null && caption != null && !caption.isEmpty() && !captions.containsKey(fieldName)) {
                captions.put(fieldName, caption);
            }
        } else if (node instanceof JSONArray) {
            for (Object item : (JSONArray) node) {
                collectFields(item, captions);
            }
        }
    }

    /** A caption's text: the text itself, or the first value of a locale map. */
    private static String captionText(Object caption) {
        if (caption instanceof JSONObject) {
            for (Object text : ((JSONObject) caption).values()) {
                if (text != null) {
                    return text.toString();
                }
            }
            return null;
        }
        return caption == null ? null : caption.toString();
    }

    private static String valueAfter(String sentence, String caption) {
        int at = sentence.indexOf(caption);
        if (at < 0) {
            return null;
        }
        int start = at + caption.length();
        while (start < sentence.length() && LEADING.indexOf(sentence.charAt(start)) >= 0) {
            start++;
        }
        int end = start;
        while (end < sentence.length() && ENDING.indexOf(sentence.charAt(end)) < 0) {
            end++;
        }
        return end > start ? sentence.substring(start, end) : null;
    }
}
