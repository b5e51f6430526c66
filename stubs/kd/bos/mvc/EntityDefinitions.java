// Stand-in for the platform's entity metadata source: builds the entity types of a scenario's "entities" and their tables.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UserProp;

/**
 * An entity definition (every key but "name" and "fields" optional):
 * <pre>
 * {"name": "demo_bill", "type": "bill" | "basedata" | "entity" (default), "caption": "Demo bill",
 *  "table": "t_demo_bill" (default "t_" + name), "pk": "id", "pkColumn": "fid", "pkType": "long" | "text",
 *  "billNo": "billno", "billStatus": "billstatus", "billType": "" (bill: its number/status/type fields),
 *  "numberProperty": "number", "nameProperty": "name", "controllers": ["pkg.Controller"] (basedata),
 *  "netCtrl": {"groupId": ["modify", "submit"]} (network-control groups: the operations each locks),
 *  "operations": ["save", {"key": "modify", "type": "modify"}] (the entity's operations: a key, or key and type),
 *  "fields": [
 *    {"key": "billno", "caption": "Bill no.", "type": "text", "column": "fbillno" (default "f" + key)},
 *    {"key": "amount", "type": "decimal" | "amount" | "qty", "scale": 2},
 *    {"key": "amount", "type": "amount", "controlProp": "currency"} (the currency field whose precision it takes),
 *    {"key": "status", "type": "combo" | "mulcombo", "items": [{"value": "A", "caption": "Saved"}]},
 *    {"key": "customer", "type": "basedata", "ref": "demo_customer", "column": "fcustomerid" (default "f" + key + "id")},
 *    {"key": "org", "type": "org" | "mainorg" (ref default "bos_org"), "orgFunc": "01"},
 *    {"key": "creator", "type": "user" | "creator" (ref default "bos_user")},
 *    {"key": "auxpty", "type": "flex", "ref": "demo_flex" (its fields are the dimensions), "baseProperty": "material"},
 *    {"key": "entryentity", "type": "entry", "table": "t_demo_bill_entry", "pkColumn": "fentryid",
 *     "parentColumn": "fid", "fields": [...]}   (an entry in an entry is a sub-entry: "fdetailid" / "fentryid")
 *  ]}
 * </pre>
 * Field types: text, mulilangtext, integer, long, decimal, amount, qty, date, datetime, time,
 * boolean, combo, mulcombo, billstatus, basedata, org, mainorg, user, creator, flex, entry; group (the
 * record's group, "ref" the group entity) and parent (a tree basedata's parent, "ref" its own entity)
 * are basedata fields that make the entity's list a tree list ("needRefreshTree": false keeps its tree). A field may
 * also give "mustInput": true, "encrypt": true and "privacy": "mobile" (its masking strategy).
 * An entry row has "id" (its pk) and "seq" ("fseq"). A basedata field stores the referenced pk.
 */
public class EntityDefinitions {

    private EntityDefinitions() {
    }

    /** The platform's own entities that ship with the metadata: the filter schemes, their language rows and shares. */
    private static final String PLATFORM_ENTITIES = ("["
            + "{'name': 'bos_filterscheme', 'pkType': 'text', 'fields': [{'key': 'formid'}, {'key': 'schemename'}, {'key': 'description'},"
            + " {'key': 'scheme'}, {'key': 'entryentity'}, {'key': 'default', 'type': 'boolean'}, {'key': 'share', 'type': 'boolean'},"
            + " {'key': 'fixed', 'type': 'boolean'}, {'key': 'userid', 'type': 'long'}, {'key': 'seq', 'type': 'integer'},"
            + " {'key': 'createtime', 'type': 'datetime'}, {'key': 'modifytime', 'type': 'datetime'}, {'key': 'nextentryscheme', 'type': 'boolean'}]},"
            + "{'name': 'bos_filterscheme_l', 'pk': 'pkid', 'pkColumn': 'fpkid', 'pkType': 'text', 'fields': [{'key': 'id'}, {'key': 'schemeid'},"
            + " {'key': 'localeid'}, {'key': 'name'}, {'key': 'description'}]},"
            + "{'name': 'bos_share_filterscheme', 'fields': [{'key': 'scheme'}, {'key': 'userid', 'type': 'long'}, {'key': 'createtime', 'type': 'datetime'}]},"
            + "{'name': 'bos_schemeshareuser', 'pk': 'pkid', 'pkColumn': 'fpkid', 'fields': [{'key': 'shareid', 'type': 'long'}, {'key': 'userid', 'type': 'long'}]}"
            + "]").replace('\'', '"');

    /**
     * Replaces the registered entity types by these and the platform's own (unless the scenario
     * defines one of them) and creates their tables (and missing columns).
     */
    public static void load(JSONArray scenarioEntities) {
        EntityMetadataCache.clear();
        List<MainEntityType> types = new ArrayList<>();
        JSONArray entities = new JSONArray();
        if (scenarioEntities != null) {
            entities.addAll(scenarioEntities);
        }
        for (Object platform : JSONArray.parseArray(PLATFORM_ENTITIES)) {
            if (entities.stream().noneMatch(e -> ((JSONObject) e).getString("name").equals(((JSONObject) platform).getString("name")))) {
                entities.add(platform);
            }
        }
        for (int i = 0; i < entities.size(); i++) {
            JSONObject definition = entities.getJSONObject(i);
            MainEntityType type = createMainType(definition);
            EntityMetadataCache.register(type);
            JSONObject netCtrl = definition.getJSONObject("netCtrl");
            if (netCtrl != null) {
                Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
                for (String group : netCtrl.keySet()) {
                    List<Map<String, Object>> operations = new ArrayList<>();
                    for (Object operation : netCtrl.getJSONArray(group)) {
                        Map<String, Object> item = new HashMap<>();
                        item.put("operationKey", operation);
                        operations.add(item);
                    }
                    groups.put(group, operations);
                }
                EntityMetadataCache.registerNetCtrlOperate(type.getName(), groups);
            }
            JSONArray operations = definition.getJSONArray("operations");
            if (operations != null) {
                List<Map<String, String>> items = new ArrayList<>();
                for (Object operation : operations) {
                    Map<String, String> item = new HashMap<>();
                    if (operation instanceof JSONObject) {
                        item.put("key", ((JSONObject) operation).getString("key"));
                        String opType = ((JSONObject) operation).getString("type");
                        item.put("type", opType != null ? opType : item.get("key"));
                    } else {
                        item.put("key", String.valueOf(operation));
                        item.put("type", String.valueOf(operation));
                    }
                    items.add(item);
                }
                EntityMetadataCache.registerOperations(type.getName(), items);
            }
            types.add(type);
        }
        for (MainEntityType type : types) {
            createTable(type, null);
        }
    }

    private static MainEntityType createMainType(JSONObject definition) {
        String name = definition.getString("name");
        String kind = definition.getString("type");
        MainEntityType type;
        if ("bill".equals(kind)) {
            BillEntityType bill = new BillEntityType(name);
            bill.setBillNo(definition.getString("billNo") != null ? definition.getString("billNo") : "billno");
            bill.setBillStatus(definition.getString("billStatus") != null ? definition.getString("billStatus") : "billstatus");
            bill.setBillType(definition.getString("billType") != null ? definition.getString("billType") : "");
            type = bill;
        } else if ("basedata".equals(kind)) {
            BasedataEntityType basedata = new BasedataEntityType(name);
            basedata.setNumberProperty(definition.getString("numberProperty") != null ? definition.getString("numberProperty") : "number");
            basedata.setNameProperty(definition.getString("nameProperty") != null ? definition.getString("nameProperty") : "name");
            if (definition.getJSONArray("controllers") != null) {
                basedata.setBasedataControllersProp(definition.getJSONArray("controllers").toJavaList(String.class));
            }
            type = basedata;
        } else {
            type = new MainEntityType(name);
        }
        type.setAlias(definition.getString("table") != null ? definition.getString("table") : "t_" + name);
        type.setDisplayName(new LocaleString(definition.getString("caption") != null ? definition.getString("caption") : name));
        FieldProp pk = "text".equals(definition.getString("pkType")) ? new PKFieldProp() : new LongProp();
        pk.setPrimaryKey(true);
        pk.setName(definition.getString("pk") != null ? definition.getString("pk") : "id");
        pk.setAlias(definition.getString("pkColumn") != null ? definition.getString("pkColumn") : "fid");
        type.registerProperty(pk);
        addFields(type, definition.getJSONArray("fields"));
        return type;
    }

    private static void addFields(EntityType type, JSONArray fields) {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            DynamicProperty property = createProperty(type, field);
            property.setName(field.getString("key"));
            property.setDisplayName(new LocaleString(field.getString("caption") != null ? field.getString("caption") : field.getString("key")));
            type.registerProperty(property);
        }
    }

    private static DynamicProperty createProperty(EntityType owner, JSONObject field) {
        String key = field.getString("key");
        String kind = field.getString("type") != null ? field.getString("type").toLowerCase() : "text";
        String column = field.getString("column");
        if ("entry".equals(kind)) {
            return createEntry(owner, field);
        }
        if (isReference(kind)) {
            BasedataProp reference = createReference(kind, field);
            reference.setAlias(column != null ? column : "f" + key + "id");
            reference.setMustInput(field.getBooleanValue("mustInput"));
            return reference;
        }
        FieldProp property = createField(kind, field);
        property.setAlias(column != null ? column : "f" + key);
        property.setMustInput(field.getBooleanValue("mustInput"));
        property.setEncrypt(field.getBooleanValue("encrypt"));
        property.setPrivacyStrategy(field.getString("privacy"));
        return property;
    }

    private static boolean isReference(String kind) {
        return "basedata".equals(kind) || "group".equals(kind) || "parent".equals(kind) || "org".equals(kind) || "mainorg".equals(kind) || "user".equals(kind) || "creator".equals(kind)
                || "flex".equals(kind);
    }

    private static BasedataProp createReference(String kind, JSONObject field) {
        BasedataProp reference;
        if ("org".equals(kind) || "mainorg".equals(kind)) {
            OrgProp org = "mainorg".equals(kind) ? new MainOrgProp() : new OrgProp();
            if (field.getString("orgFunc") != null) {
                org.setOrgFunc(field.getString("orgFunc"));
            }
            reference = org;
        } else if ("user".equals(kind)) {
            reference = new UserProp();
        } else if ("creator".equals(kind)) {
            reference = new CreaterProp();
        } else if ("flex".equals(kind)) {
            FlexProp flex = new FlexProp();
            flex.setBasePropertyKey(field.getString("baseProperty"));
            reference = flex;
        } else if ("group".equals(kind) || "parent".equals(kind)) {
            GroupProp group = "parent".equals(kind) ? new ParentBasedataProp() : new GroupProp();
            group.setNeedRefreshTree(!Boolean.FALSE.equals(field.getBoolean("needRefreshTree")));
            reference = group;
        } else {
            reference = new BasedataProp();
        }
        if (field.getString("ref") != null) {
            reference.setBaseEntityId(field.getString("ref"));
        }
        if (field.getString("displayProp") != null) {
            reference.setDisplayProp(field.getString("displayProp"));
        }
        return reference;
    }

    private static FieldProp createField(String kind, JSONObject field) {
        switch (kind) {
            case "text":
                return new TextProp();
            case "mulilangtext":
                return new MuliLangTextProp();
            case "integer":
                return new IntegerProp();
            case "long":
                return new LongProp();
            case "decimal":
            case "amount":
            case "qty":
                DecimalProp decimal = "amount".equals(kind) ? new AmountProp() : "qty".equals(kind) ? new QtyProp() : new DecimalProp();
                if (decimal instanceof AmountProp) {
                    ((AmountProp) decimal).setControlPropName(field.getString("controlProp"));
                }
                if (field.getInteger("scale") != null) {
                    decimal.setScale(field.getIntValue("scale"));
                }
                return decimal;
            case "date":
                return new DateProp();
            case "datetime":
                return new DateTimeProp();
            case "time":
                return new TimeProp();
            case "boolean":
                return new BooleanProp();
            case "combo":
            case "mulcombo":
            case "billstatus":
                ComboProp combo = "mulcombo".equals(kind) ? new MulComboProp() : "billstatus".equals(kind) ? new BillStatusProp() : new ComboProp();
                JSONArray items = field.getJSONArray("items");
                for (int i = 0; items != null && i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String value = item.getString("value");
                    combo.getComboItems().add(new ValueMapItem(item.getString("image"), value,
                            new LocaleString(item.getString("caption") != null ? item.getString("caption") : value)));
                }
                return combo;
            default:
                throw new IllegalArgumentException("Unknown field type " + kind + " of field " + field.getString("key"));
        }
    }

    private static EntryProp createEntry(EntityType owner, JSONObject field) {
        String key = field.getString("key");
        boolean sub = owner instanceof EntryType;
        EntryType entryType = sub ? new SubEntryType(key) : new EntryType(key);
        entryType.setParent(owner);
        entryType.setAlias(field.getString("table") != null ? field.getString("table") : owner.getAlias() + "_" + key);
        entryType.setDisplayName(new LocaleString(field.getString("caption") != null ? field.getString("caption") : key));
        entryType.setParentColumn(field.getString("parentColumn") != null ? field.getString("parentColumn") : owner.getPrimaryKey().getAlias());
        LongProp pk = new LongProp();
        pk.setPrimaryKey(true);
        pk.setName("id");
        pk.setAlias(field.getString("pkColumn") != null ? field.getString("pkColumn") : sub ? "fdetailid" : "fentryid");
        entryType.registerProperty(pk);
        IntegerProp seq = new IntegerProp();
        seq.setName("seq");
        seq.setAlias("fseq");
        entryType.registerProperty(seq);
        addFields(entryType, field.getJSONArray("fields"));
        EntryProp entry = new EntryProp();
        entry.setItemType(entryType);
        return entry;
    }

    /** Creates the type's table when missing, adds its missing columns, then its entries' tables. */
    private static void createTable(EntityType type, EntityType parent) {
        DBRoute route = DBRoute.of(type.getName());
        String table = type.getAlias();
        List<String> columns = new ArrayList<>();
        columns.add(type.getPrimaryKey().getAlias() + " " + sqlType(type.getPrimaryKey()) + " not null primary key");
        if (parent != null) {
            columns.add(((EntryType) type).getParentColumn() + " " + sqlType(parent.getPrimaryKey()));
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property != type.getPrimaryKey() && !(property instanceof EntryProp)) {
                columns.add(property.getAlias() + " " + sqlType(property));
            }
        }
        DB.execute(route, "create table if not exists " + table + " (" + String.join(", ", columns) + ")");
        for (String column : columns.subList(1, columns.size())) {
            DB.execute(route, "alter table " + table + " add column if not exists " + column);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                createTable((EntityType) ((EntryProp) property).getItemType(), type);
            }
        }
    }

    private static String sqlType(IDataEntityProperty property) {
        if (property instanceof LongProp) {
            return "bigint default 0";
        }
        if (property instanceof IntegerProp || property instanceof TimeProp) {
            return "int default 0";
        }
        if (property instanceof DecimalProp) {
            return "decimal(23, " + Math.max(((DecimalProp) property).getScale(), 0) + ") default 0";
        }
        if (property instanceof DateTimeProp) {
            return "datetime";
        }
        if (property instanceof BooleanProp) {
            return "char(1) default '0'";
        }
        if (property instanceof BasedataProp) {
            String ref = ((BasedataProp) property).getBaseEntityId();
            return referencesTextPk(ref) ? "varchar(36)" : "bigint";
        }
        return "varchar";
    }

    private static boolean referencesTextPk(String entityName) {
        try {
            return EntityMetadataCache.getDataEntityType(entityName).getPrimaryKey() instanceof PKFieldProp;
        } catch (RuntimeException notDefined) {
            return false;
        }
    }
}
