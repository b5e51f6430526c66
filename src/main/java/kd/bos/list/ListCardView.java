/*
 * Sends the configuration of a list's card view to the client while binding. If client metadata
 * has been set, it pushes updated control settings, then walks the metadata items. Each item gets
 * an entity key, an editor map built from the field's property type, number format and privacy
 * settings, and a lowercased data index. It then asks the client to create the card view.
 * Otherwise it sends per-field properties one by one through setCardFieldProp calls. The parent
 * list must be set first, because its entity type and list model supply the fields and number
 * formats.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Container;

public class ListCardView extends Container implements IListChild {
  private static final String TOOLBAR_LOCATION = "tl";
  private static final String ITEMS = "items";
  private static final String ORG_DATA_INDEX = "orgDataIndex";
  private static final String EDITOR = "editor";
  private final String TYPE = "type";
  private final String STORE = "st";
  /**
   * Visibility value sent as "vi"; createClientConfig replaces it with 0 while the control is
   * invisible.
   */
  private int visible;
  private boolean paginationHide;
  /**
   * "-1" (like a blank value) means no toolbar location, so the "tl" key is left out of the client
   * config.
   */
  private String toolbarLocation = "-1";
  private boolean showNoDataTip = true;

  private BillList parent;

  @SimplePropertyAttribute(name = "ToolbarLocation")
  @DefaultValueAttribute(value = "-1")
  public String getToolbarLocation() {
    return toolbarLocation;
  }

  public void setToolbarLocation(String toolbarLocation) {
    this.toolbarLocation = toolbarLocation;
  }

  @SimplePropertyAttribute(name = "PaginationHide")
  public boolean isPaginationHide() {
    return paginationHide;
  }

  public void setPaginationHide(boolean paginationHide) {
    this.paginationHide = paginationHide;
  }

  @SimplePropertyAttribute
  public int getVisible() {
    return visible;
  }

  @Override
  public void setVisible(int visible) {
    this.visible = visible;
  }

  private String pageType = "";

  @SimplePropertyAttribute(name = "PageType")
  public String getPageType() {
    return pageType;
  }

  public void setPageType(String type) {
    this.pageType = type;
  }

  @SimplePropertyAttribute(name = "ShowNoDataTip")
  @DefaultValueAttribute(value = "true")
  public boolean isShowNoDataTip() {
    return showNoDataTip;
  }

  public void setShowNoDataTip(boolean showNoDataTip) {
    this.showNoDataTip = showNoDataTip;
  }

  /**
   * Card metadata whose "items" tree is edited in place by extendMetadata before being sent; when
   * null, bindData takes the per-field path instead.
   */
  private Map<String, Object> clientMeta;

  @Override
  public void bindData(BindingContext bctx) {
    // With metadata, the config update comes first, then the items are extended and the org
    // context is built on the already-extended items, and only then is createCardView queued with
    // the whole map.
    if (clientMeta != null) {
      updateControlMeta();
      final IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
      // 扩展metadata条目
      extendMetadata((List<Map<String, Object>>) clientMeta.get(ITEMS));
      // 创建卡片单组织上下文
      SingleOrgContextHelper.createCardSingleOrgContext(this, (List<Map<String, Object>>) clientMeta.get(ITEMS));
      clientViewProxy.preInvokeControlMethod(getKey(), "createCardView", new Object[] {clientMeta});
    } else {
      this.metaDataFormat();
    }
  }

  /**
   * Only client fields are handled; the sequence field and the field named "<entity>.<primary
   * key>" just get the entity name, and other fields are resolved through formatByField.
   */
  private void metaDataFormat() {
    final NumberFormatProvider numberFormatProvider = parent.getListModel().getProvider().getQueryResult().getNumberFormatProvider();
    String primaryKey = String.format("%s.%s", this.parent.getEntityType().getName(), this.parent.getEntityType().getPrimaryKey().getName());
    for (ListField listField : parent.getListModel().getProvider().getListFields()) {
      if (!listField.isClient()) {
        continue;
      }
      // Here the raw list field key is passed as the field key, while the value is lowercased with
      // dots turned into underscores, e.g. "Entry.Qty" gives "entry_qty".
      setColumnProperty(listField.getListFieldKey(), "dataIndex", listField.getListFieldKey().toLowerCase().replace('.', '_'));
      if (listField.isSeq() || primaryKey.equalsIgnoreCase(listField.getListFieldKey())) {
        setColumnProperty(listField.getListFieldKey(), "entity", parent.getEntityType().getName());
      } else {
        this.formatByField(numberFormatProvider, listField);
      }
    }
  }

  /**
   * Throws a field-not-exist business exception when the key cannot be resolved on the main
   * entity, so one bad list field stops the whole format pass.
   */
  private void formatByField(final NumberFormatProvider numberFormatProvider, final ListField listField) {
    FilterField filterField = FilterField.create((MainEntityType) this.parent.getEntityType(), listField.getListFieldKey());
    if (filterField == null) {
      throw new KDBizException(BosErrorCode.fieldNotExist, new Object[] {
          this.parent.getEntityType().getName(),
          String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), listField.getListFieldKey(), "FIELDNOTEXISTS000018")});
    }
    setColumnProperty(listField.getListFieldKey().toLowerCase().replace('.', '_'), "entity", filterField.getEntityKey());
    Map<String, Object> editor = new HashMap<>(4);
    // Decimal fields get a number editor, with "nt" and "sf" copied only when the number format
    // provider has an entry for this key.
    if (filterField.getFieldProp() instanceof DecimalProp) {
      editor.put("type", "number");
      if (numberFormatProvider.getDecimalFieldMap().get(listField.getListFieldKey()) != null) {
        Map<String, Object> colType = (Map<String, Object>) numberFormatProvider.getDecimalFieldMap().get(listField.getListFieldKey());
        editor.put("nt", colType.get("nt"));
        editor.put("sf", colType.get("sf"));
      }
    } else if (filterField.getFieldProp() instanceof DateTimeProp) {
      editor.put("type", "datetime");
      // A date property that also passes the DateTimeProp check ends up with type "date", because
      // this overwrites "datetime".
      if (filterField.getFieldProp() instanceof DateProp) {
        editor.put("type", "date");
      }
    }

    // Fields of other property types leave the editor empty, and then no editor property is sent.
    if (!editor.isEmpty()) {
      setColumnProperty(listField.getListFieldKey().toLowerCase().replace('.', '_'), "editor", editor);
    }
  }

  public void setColumnProperty(String fieldKey, String propertyName, Object value) {
    this.clientViewProxy.invokeControlMethod(this.key, "setCardFieldProp", new Object[] {fieldKey, propertyName, value});
  }

  @Override
  public Map<String, Object> createClientConfig() {
    Map<String, Object> map = new HashMap<>();
    // Invisibility wins over the visible value: the client always sees "vi" as 0 in that case.
    if (isInvisible()) {
      // isInvisible为true时vi配置为0
      map.put("vi", 0);
    } else {
      map.put("vi", this.visible);
    }
    map.put("phide", this.paginationHide);
    map.put("type", "cardview");
    if (StringUtils.isNotBlank(this.toolbarLocation) && !"-1".equals(this.toolbarLocation)) {
      map.put("tl", this.toolbarLocation);
    }
    map.put("pt", getPageType());

    // "shownodatatip" is only written when it is false, so the client's default applies when it is
    // true.
    if (!showNoDataTip) {
      map.put("shownodatatip", showNoDataTip);
    }
    return map;
  }

  private void updateControlMeta() {
    List<Object> list = new ArrayList<>();
    list.add(this.getKey());
    list.add(this.createClientConfig());
    // Queued as an action carrying the key and the current config, so the client refreshes the
    // control's settings from createClientConfig.
    this.clientViewProxy.addAction("updateControlMetadata", list);
  }

  @SimplePropertyAttribute
  public Map<String, Object> getClientMeta() {
    return clientMeta;
  }

  public void setClientMeta(Map<String, Object> clientMeta) {
    this.clientMeta = clientMeta;
  }

  @Override
  public void setParent(BillList parent) {
    this.parent = parent;
  }

  @SuppressWarnings("unchecked")
  private void extendMetadata(List<Map<String, Object>> items) {
    if (items == null) {
      return;
    }
    IListDataProvider provider = this.parent.getListModel().getProvider();
    final NumberFormatProvider numberFormatProvider = provider.getQueryResult().getNumberFormatProvider();
    for (Map<String, Object> item : items) {
      String key;
      // "orgDataIndex" takes precedence over "dataIndex", so on a later pass the item is resolved
      // again from the lowercased original key rather than the underscored one.
      if (item.get(ORG_DATA_INDEX) != null) {
        key = (String) item.get(ORG_DATA_INDEX);
      } else {
        key = (String) item.get("dataIndex");
      }
      if (StringUtils.isNotEmpty(key)) {
        // 序号字段不校验字段是否存在，直接设置实体
        boolean isSeq = false;
        // Sequence fields are found by a case-insensitive key match against the provider's list
        // fields and skip field lookup, taking the entity name directly.
        for (ListField listField : provider.getListFields()) {
          if (key.equalsIgnoreCase(listField.getListFieldKey()) && listField.isSeq()) {
            isSeq = true;
            break;
          }
        }
        if (isSeq) {
          item.put("entity", this.parent.getEntityType().getName());
        } else {
          extendByField(numberFormatProvider, item, key);
        }
        // 字段标识全部转为小写
        item.put("dataIndex", key.toLowerCase().replace('.', '_'));
        key = key.toLowerCase();
        item.put(ORG_DATA_INDEX, key);
      }
      // Recursion happens even when this item has no key, so container items still have their
      // children processed.
      extendMetadata((List<Map<String, Object>>) item.get(ITEMS));
    }
  }

  /**
   * Builds the item's editor. Type, number format and privacy entries are gathered in a separate
   * map and merged into any editor already on the item, overwriting keys they share.
   */
  private void extendByField(final NumberFormatProvider numberFormatProvider, Map<String, Object> item, String key) {
    FilterField filterField = FilterField.create((MainEntityType) this.parent.getEntityType(), key);
    if (filterField == null) {
      throw new KDBizException(BosErrorCode.fieldNotExist, new Object[] {
          this.parent.getEntityType().getName(), String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterColumn_1", "bos-form-core", new Object[0]), key, "FIELDNOTEXISTS000019")});
    }
    item.put("entity", filterField.getEntityKey());
    Map<String, Object> fieldEditor = new HashMap<>(4);
    if (numberFormatProvider != null && numberFormatProvider.getDecimalFieldMap().get(key) != null) {
      Map<String, Object> colType = (Map<String, Object>) numberFormatProvider.getDecimalFieldMap().get(key);
      fieldEditor.put("nt", colType.get("nt"));
      fieldEditor.put("sf", colType.get("sf"));
      // fieldstyle is 0 when "sti" is absent or "true", and 1 only when "sti" parses as false.
      fieldEditor.put("fieldstyle", item.get("sti") == null || Boolean.parseBoolean(item.get("sti").toString()) ? 0 : 1);
    }
    if (filterField.getFieldProp() instanceof DecimalProp) {
      fieldEditor.put("type", "number");
    } else if (filterField.getFieldProp() instanceof DateTimeProp) {
      fieldEditor.put("type", "datetime");
      if (filterField.getFieldProp() instanceof DateProp) {
        fieldEditor.put("type", "date");
      }
    } else if (filterField.getFieldProp() instanceof ComboProp) {
      // Combo fields write their editor straight into the item, so the read of the item's editor
      // below must come after this call to pick it up.
      setComboEditor(item, (ComboProp) filterField.getFieldProp(), key, filterField.getLatestParent());
    // editor的type为time用来让客户端生成time控件
    } else if (filterField.getFieldProp() instanceof TimeProp) {
      fieldEditor.put("type", "time");
    }
    Map<String, Object> editor = (Map<String, Object>) item.get(EDITOR);
    // 卡片分录 字段脱敏展示
    String operateType = "LIST";
    IDataEntityProperty thisFieldProp = PrivacyCenterTools.isDesensitized(filterField, operateType);
    if (thisFieldProp != null) {
      String strategy = PrivacyCenterUtils.getDesensitizeStrategy(thisFieldProp, operateType, null);
      boolean canShowDetail = false;
      // Only the CLICKVIEW strategy lets the client reveal the full value; every other strategy
      // sends canshowdetail false.
      if ("CLICKVIEW".equals(strategy)) {
        canShowDetail = true;
      }
      Map<String, Object> map = new HashMap<>(3);
      map.put("isprivacy", true);
      map.put("canshowdetail", canShowDetail);
      fieldEditor.put("privacy", map);
    }

    if (editor != null) {
      editor.putAll(fieldEditor);
    } else {
      editor = fieldEditor;
    }
    item.put(EDITOR, editor);
  }

  /**
   * 设置下拉编辑器。
   */
  private void setComboEditor(Map<String, Object> column, ComboProp combo, String listFieldKey, IDataEntityProperty srcFieldProp) {
    Map<String, Object> editor = (Map<String, Object>) column.get(EDITOR);

    String dataIndex = (String) column.get("dataIndex");
    // showStyle defaults to 0 and must be stored as an Integer; isShowTitle defaults to true when
    // "sti" is missing.
    int showStyle = column.get("showStyle") == null ? 0 : (int) column.get("showStyle");
    boolean isShowTitle = true;
    if (column.get("sti") != null) {
      isShowTitle = Boolean.parseBoolean(column.get("sti").toString());
    }
    editor = createComboEditor(combo, dataIndex, showStyle, isShowTitle, editor, srcFieldProp);
    column.put(EDITOR, editor);
  }

  /**
   * 创建下拉编辑器。
   */
  private Map<String, Object> createComboEditor(ComboProp combo, String dataIndex, int showStyle, boolean isShowTitle,
      Map<String, Object> editor, IDataEntityProperty srcFieldProp) {
    Map<String, Object> toCreateEditor = null;
    // Title shown gives fieldStyle 0, hidden gives 1, matching the decimal rule in extendByField.
    int fieldStyle = isShowTitle ? 0 : 1;
    if (editor == null) {
      toCreateEditor = new HashMap<>();
    } else {
      toCreateEditor = editor;
    }
    // Fills the existing editor map if there is one, so entries already on the item are kept
    // unless the helper or the call below overwrites them.
    ViewCommonUtil.setComboListColumnEditor(showStyle, combo, toCreateEditor, srcFieldProp);
    setComboEditor(showStyle, fieldStyle, dataIndex, toCreateEditor);
    return toCreateEditor;
  }

  private void setComboEditor(int showStyle, int fieldStyle, String key, Map<String, Object> editor) {
    // The part after the last underscore becomes "s", e.g. "entry_status" gives "status"; with no
    // underscore, lastIndexOf returns -1 and the whole key is used.
    String fieldName = key.substring(key.lastIndexOf('_') + 1);
    editor.put("s", fieldName);
    editor.put("fieldstyle", fieldStyle);
    editor.put("showStyle", showStyle);
    // For showStyle 0 or 1, expects a list of combo item lists under "st" in the editor. Style 0
    // clears position 2 and style 1 clears position 1 of each item; other styles leave them
    // unchanged.
    List<List<Object>> comboItems = (List<List<Object>>) editor.get("st");
    switch (showStyle) {
      case 0: {
        for (List<Object> item : comboItems) {
          item.set(2, null);
        }
        break;
      }
      case 1: {
        for (List<Object> item : comboItems) {
          item.set(1, null);
        }
        break;
      }
    }
  }
}
