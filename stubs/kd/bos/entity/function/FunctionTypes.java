// Stand-in for the platform's function set: read from XML such as
// <FunctionTypes><FunctionGroup id="g" name="..." seq="1" visible="true"/>
// <FunctionType id="ABS" groupId="g" name="..." def="ABS(x)" desc="..." returnType="..." settingFormId="" seq="1"/></FunctionTypes>;
// the default set is the XML the host registers from a scenario's "functionTypes".
package kd.bos.entity.function;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kd.bos.dataentity.entity.LocaleString;

public class FunctionTypes {

    private static String defaultXml = "<FunctionTypes/>";

    private final List<FunctionGroup> functionGroups = new ArrayList<>();
    private final List<FunctionType> functionTypes = new ArrayList<>();

    public static void setDefault(String xml) {
        defaultXml = xml;
    }

    public static FunctionTypes get() {
        return get(defaultXml);
    }

    public static FunctionTypes get(String xml) {
        FunctionTypes types = new FunctionTypes();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList groups = root.getElementsByTagName("FunctionGroup");
            for (int i = 0; i < groups.getLength(); i++) {
                Element element = (Element) groups.item(i);
                FunctionGroup group = new FunctionGroup();
                group.setId(element.getAttribute("id"));
                group.setName(new LocaleString(element.getAttribute("name")));
                group.setSeq(seq(element));
                group.setVisible(!"false".equals(element.getAttribute("visible")));
                types.functionGroups.add(group);
            }
            NodeList functions = root.getElementsByTagName("FunctionType");
            for (int i = 0; i < functions.getLength(); i++) {
                Element element = (Element) functions.item(i);
                FunctionType type = new FunctionType();
                type.setId(element.getAttribute("id"));
                type.setGroupId(element.getAttribute("groupId"));
                type.setName(new LocaleString(element.getAttribute("name")));
                type.setDesc(new LocaleString(element.getAttribute("desc")));
                type.setDef(element.getAttribute("def"));
                type.setReturnType(element.getAttribute("returnType"));
                type.setSettingFormId(element.getAttribute("settingFormId"));
                type.setSeq(seq(element));
                types.functionTypes.add(type);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad function set: " + e.getMessage(), e);
        }
        return types;
    }

    private static int seq(Element element) {
        String seq = element.getAttribute("seq");
        return seq.isEmpty() ? 0 : Integer.parseInt(seq);
    }

    public List<FunctionGroup> getFunctionGroups() {
        return functionGroups;
    }

    public List<FunctionType> getFunctionTypes() {
        return functionTypes;
    }
}
