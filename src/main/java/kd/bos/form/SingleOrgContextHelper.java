/*
 * Hides or locks organization fields in forms, lists, card views, reports, filters and
 * system-parameter pages when the license service reports single-organization management mode.
 * Most public entry points check that mode through a per-thread cached license lookup and only
 * then call a private worker. The workers walk a control tree or client metadata map, gather
 * candidate controls into local maps and lists, and pass each candidate to isControlField, which
 * decides whether it refers to an organization. Matches are either hidden or locked on the view,
 * or marked with vi set to 0 in the metadata handed to the client. Organizations whose function is
 * the administrative code "01" are left alone by most checks.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.license.api.ICoreLicenseService;
import kd.bos.list.ListCardView;
import kd.bos.list.ListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterReader;
import kd.bos.service.ServiceFactory;

/**
 * 软中台支持单组织做的帮助类
 */
public class SingleOrgContextHelper {
	/**
	 * Compared with a base data property's base entity id to tell whether that property points at
	 * the organization entity.
	 */
	private static final String ORG_ENTITY_NUMBER = "bos_org";// 组织对象标识
	private static final String ITEM = "items";

	/**
	 * Thread cache keys, so each license query runs at most once per thread rather than once per
	 * control.
	 */
	private static final String THREAD_CACHE_KEY_IS_SINGLE_ORG_MANAGE_MODE = "bos_license_is_single_org_manage_mode";
	private static final String THREAD_CACHE_KEY_LICENSE_MODE_TYPE = "bos_license_mode_type";

	/**
	 * Organization function code that exempts a field from hiding; OrgProp, MulBasedataProp and
	 * report org columns whose function equals it stay visible.
	 */
	private final static String ORG_FUNC_ADMIN = "01"; // 管理类组织职能

	/**
	 * Does nothing unless single-organization management mode is on; the worker then edits config
	 * in place.
	 */
	@Deprecated
	public static void createFormSingleOrgContext(FormShowParameter params, Map<String, Object> config)
	{
		if (isSingleOrgManageMode())
		{
			doCreateFormSingleOrgContext(params, config);
		}
	}

	/**
	 * 从formshowparam中设置主实体组织为不可见设置
	 *
	 * @param params
	 * @param config
	 */
	private static void doCreateFormSingleOrgContext(FormShowParameter params, Map<String, Object> config)
	{
		// Keyed by control key, so two controls with the same key keep only the last one found.
		Map<String, Control> mapFields = new HashMap<String, Control>();
		List<Control> lstEntrys = new ArrayList<Control>();
		getSingleOrgFieldControlsFromFormRoot(params, mapFields, lstEntrys);

		List<Control> lstValidOrgs = new ArrayList<Control>();
		addOrgEditAndBasedataProEditToValidOrgs(mapFields, lstValidOrgs);

		// The entry-grid field map goes into config before the hidden items are appended; the two
		// steps touch different keys, so their order does not matter.
		addSochToConfig(config, mapFields, lstEntrys);

		List<Map<String, Object>> configItems = getConfigItemsFromConfig(config);

		// Appends to the live list inside config, so the changes land in the metadata the caller
		// passed in.
		setCtrlInvisible(lstValidOrgs, configItems);
	}

	/**
	 * Adds one item per control with its key as id and vi set to 0, the same marker used for list
	 * columns and card fields.
	 */
	private static void setCtrlInvisible(List<Control> lstValidOrgs, List<Map<String, Object>> configItems) {
		for (Control org : lstValidOrgs) {
			Map<String, Object> mapCtrl = new HashMap<String, Object>(16);
			mapCtrl.put("id", org.getKey());
			mapCtrl.put("vi", 0);

			configItems.add(mapCtrl);
		}
	}

	private static void addOrgEditAndBasedataProEditToValidOrgs(Map<String, Control> mapFields,
			List<Control> lstValidOrgs) {
		// mapFields is also the lookup table for BasedataPropEdit references, so each candidate is
		// tested against the full set of header fields.
		for (Map.Entry<String, Control> field : mapFields.entrySet()) {
			Control value = field.getValue();
			if (isControlField(value, mapFields)) {
				lstValidOrgs.add(value);
			}

		}
	}

	private static void addSochToConfig(Map<String, Object> config, Map<String, Control> mapFields,
			List<Control> lstEntrys) {
		// Passing null makes getValidEntryMap create a fresh map; soch is written only when at
		// least one entry grid holds a qualifying field.
		Map<String, List<String>> mapEntry = getValidEntryMap(mapFields, lstEntrys, null);
		if (mapEntry.size() > 0) {
			config.put("soch", mapEntry);
		}
	}

	private static void getSingleOrgFieldControlsFromFormRoot(FormShowParameter params, Map<String, Control> mapFields,
			List<Control> lstEntrys) {
		// Reads the form layout from the metadata cache by form id, not from a live view.
		FormRoot root = (FormRoot) FormMetadataCache.getRootControl(params.getFormId());
		List<Control> rootItems = root.getItems();

		for (Control item : rootItems) {
            getSingleOrgFieldControls(item, mapFields, lstEntrys);
        }
	}

	/**
	 * 从config里面获取配置的控件列表，不存在时创建
	 *
	 * @param config
	 * @return
	 */
	private static List<Map<String, Object>> getConfigItemsFromConfig(Map<String, Object> config) {
		// Creates config.metas and metas.items when either is missing, so the caller can always
		// append to the returned list.
		Map<String, Object> metas = (Map<String, Object>) config.get("metas");
		if ( metas == null )
		{
			metas = new HashMap<>(16);
			config.put("metas", metas);
		}
		List<Map<String, Object>> configItems = (List<Map<String, Object>>) metas.get(ITEM);
		if (configItems == null) {
			configItems = new ArrayList<>(10);
			metas.put(ITEM, configItems);
		}
		return configItems;
	}
	/****************  单组织报表代码start ************/
	/**
	 * 软中台单组织和应用中台单组织报表做
	 *
	 * @param columns
	 */
	public static void createReportSingleOrgContext(List<AbstractReportColumn> columns)
	{
		// 如果非单组织授权模式直接退出
		if (isSingleOrgManageMode())
		{
			// Ignores null columns; column groups are handled recursively.
			doCreateReportSingleOrgContext(columns);
		}
	}

	/**
	 * 管理类组织按原来处理，其他组织全部隐藏
	 *
	 * @param columns
	 */
	private static void doCreateReportSingleOrgContext(List<AbstractReportColumn> columns)
	{
		// Recursion ends here for groups without children.
		if ( columns == null )
		{
			return;
		}
		for ( AbstractReportColumn column : columns )
		{
			if ( column instanceof ReportColumn )
			{

				// Only columns flagged as referencing an organization are considered; other
				// columns keep their current hide state.
				boolean isOrg = ((ReportColumn) column).isRefOrg();
				if ( isOrg )
				{
					String orgFunc = ((ReportColumn) column).getOrgFuncs();
					// Administrative-function org columns are skipped, so a column with org
					// function "01" stays visible while one with any other or a blank function
					// gets hidden.
					if ( StringUtils.isNotBlank(orgFunc) && orgFunc.equals(ORG_FUNC_ADMIN) )
					{
						continue;
					}
					((ReportColumn) column).setHide(true);
				}
			}
			else if ( column instanceof ReportColumnGroup )
			{
				// Nested groups get the same treatment at every depth.
				List<AbstractReportColumn> children = ((ReportColumnGroup) column).getChildren();
				doCreateReportSingleOrgContext(children);
			}
		}
	}

	/**
	 * 列表列的单组织控制，组织列设置为不可见
	 *
	 * @param item
	 * @param column
	 */
	public static void createListSingleOrgContext(Control item, Map<String, Object> column)
	{
		// column is the client map for one list column; only its vi entry is changed.
		if (isSingleOrgManageMode())
		{
			doCreateListSingleOrgContext(item, column);
		}
	}

	private static void doCreateListSingleOrgContext(Control item, Map<String, Object> column)
	{
		// A null column map leaves nothing to mark.
		if (column == null)
		{
			return;
		}
		if (item instanceof ListColumn)
		{
			Object srcProp = ((ListColumn) item).getSrcFieldProp();
			// A null map is passed because a ListColumn source property is tested directly, with
			// no BasedataPropEdit reference to resolve.
			if (isControlField(srcProp, null))
			{
				column.put("vi", 0);
			}
		}
	}

	/**
	 * 判断是否为组织的列
	 *
	 * @param orgOrBase
	 * @return
	 */
	private static boolean isControlField(Object orgOrBase, Map<String, Control> mapFields) {
		// Decides from the runtime type whether a property or edit control refers to an
		// organization; any other type returns false.
		boolean ret = false;

		String orgFunc = "";
		// Org fields qualify unless their function is "01".
		if (orgOrBase instanceof OrgProp) {// 组织字段
			ret = true;
			orgFunc = ((OrgProp) orgOrBase).getOrgFunc();
			if (StringUtils.isNotBlank(orgFunc) && orgFunc.equals(ORG_FUNC_ADMIN)) {
				ret = false;
			}
		} else if (orgOrBase instanceof BasedataProp && !(orgOrBase instanceof ItemClassProp)) {
			// Single base data fields qualify only when they point at the organization entity;
			// their org function is not checked.
			String refEntity = ((BasedataProp) orgOrBase).getBaseEntityId();
			if (ORG_ENTITY_NUMBER.equals(refEntity)) {
				ret = true;
			}
		} else if (orgOrBase instanceof MulBasedataProp) {
			// Multi-select base data fields must point at the organization entity and also have a
			// function other than "01".
			String refEntity = ((MulBasedataProp) orgOrBase).getBaseEntityId();
			if (ORG_ENTITY_NUMBER.equals(refEntity)) {
				ret = true;

				orgFunc = ((MulBasedataProp) orgOrBase).getOrgFunc();
				if (StringUtils.isNotBlank(orgFunc) && orgFunc.equals(ORG_FUNC_ADMIN)) {
					ret = false;
				}
			}
		} else if (orgOrBase instanceof OrgEdit) {
			ret = true;
			// The function comes from the edit's OrgProp, cast directly from getProperty.
			orgFunc = ((OrgProp) ((OrgEdit) orgOrBase).getProperty()).getOrgFunc();
			if (StringUtils.isNotBlank(orgFunc) && orgFunc.equals(ORG_FUNC_ADMIN)) {
				ret = false;
			}
		} else if (orgOrBase instanceof BasedataPropEdit) {
			Object ref = ((BasedataPropEdit) orgOrBase).getRefBasedataProp();
			// Without mapFields or a reference key the referenced control cannot be found, so the
			// result stays false.
			if (mapFields != null && StringUtils.isNotBlank(ref)) {
				Control refCtrl = mapFields.get(ref);
				// Recursive check with a null map, since an OrgEdit never needs a reference
				// lookup.
				if (refCtrl instanceof OrgEdit && isControlField(refCtrl, null)) {
					ret = true;
				} else if (refCtrl instanceof BasedataEdit) {
					// For a referenced base data field, the display path decides: only its first
					// segment is looked up in the referenced entity's metadata, so "org.name"
					// tests the property "org".
					String refDisplayName = ((BasedataPropEdit) orgOrBase).getRefDisplayProp();
					if (StringUtils.isNotBlank(refDisplayName)) {
						String[] dps = refDisplayName.split("\\.");
						String baseEntityNumber = ((BasedataProp) ((BasedataEdit) refCtrl).getProperty()).getBaseEntityId();
						if (StringUtils.isNotBlank(baseEntityNumber)) {
							MainEntityType tp = EntityMetadataCache.getDataEntityType(baseEntityNumber);
							Object prop = tp.getProperty(dps[0]);

							// The looked-up property goes back through the property branches
							// above.
							ret = isControlField(prop, null);
						}
					}

				}
			}

		} else if (orgOrBase instanceof BasedataEdit && !(orgOrBase instanceof ItemClassEdit)) {
			// A plain base data edit, but not an item class edit, is judged by its bound property.
			Object prop = ((BasedataEdit) orgOrBase).getProperty();
			ret = isControlField(prop, null);
		}

		return ret;
	}

	/**
	 * 应用中台单组织报表查询条件
	 *
	 * @param fields
	 * @param view
	 */
	public static void createReportSearchConditionSingleOrgContext(List<String> fields, IFormView view) {
		// 如果非单组织授权模式直接退出
		if (isSingleOrgManageMode()) {
			doCreateReportSearchConditionSingleOrgContext(fields, view);
		}

	}

	/**
	 * 从字段列表中移除组织字段
	 *
	 * @param fields
	 * @param view
	 */
	private static void doCreateReportSearchConditionSingleOrgContext(List<String> fields, IFormView view) {
		// Filled only so isControlField can resolve BasedataPropEdit references by key.
		Map<String, Control> mapFields = new HashMap<String, Control>();
		Map<String, List<Control>> mapCardEntryFields = new HashMap<String, List<Control>>();
		Map<String, CardEntry> cardEntrys = new HashMap<String, CardEntry>();

		List<Control> ctls = new ArrayList<Control>();
		FormRoot root = (FormRoot) view.getRootControl();
		List<Control> lstItems = root.getItems();
		for (Control item : lstItems) {
			createOrgAndBasedataPropControl(item, ctls, mapFields, cardEntrys, mapCardEntryFields);
		}

		// Removes through the iterator, so fields must be a mutable list; keys with no control on
		// the view are kept.
		Iterator<String> it = fields.iterator();
		while (it.hasNext()) {
			String key = it.next();
			Object fd = view.getControl(key);
			// fields holds control keys; each is resolved on the live view before testing.
			if (fd != null && isControlField(fd, mapFields)) {
				it.remove();
			}
		}
	}

	/**
	 * 过滤表格的单组织控制
	 * 
	 * @param fieldMap
	 * @param mainType
	 */
	public static void createFilterGridSingleOrgContext(Map<String, List<Map<String, Object>>> fieldMap,
			MainEntityType mainType) {
		// fieldMap is edited in place, and only its filterColumns list is touched.
		if (isSingleOrgManageMode()) {
			doCreateFilterGridSingleOrgContext(fieldMap, mainType);
		}

	}

	private static void doCreateFilterGridSingleOrgContext(Map<String, List<Map<String, Object>>> fieldMap,
			MainEntityType mainType) {
		// Entries whose filter field should be hidden are removed from this list.
		List<Map<String, Object>> lstField = fieldMap.get("filterColumns");
		// 获取filterColumns隐藏组织字段
		hideFilterSearchOrgByName(lstField, mainType);
	}

	/**
	 * 设置列表过滤中的组织字段为不可见
	 *
	 * @param clientMeta
	 * @param mainType
	 */
	@Deprecated
	public static void createListFilterSingleOrgContext(Map<String, Object> clientMeta, MainEntityType mainType) {
		// 控制界面上是否隐藏单据列表上的组织为不可见
		if (isSingleOrgManageMode()) {
			doCreateListFilterSingleOrgContext(clientMeta, mainType);
		}
	}

	/**
	 * 应用中台组织隐藏业务字段
	 *
	 * @param clientMeta
	 * @param mainType
	 */
	private static void doCreateListFilterSingleOrgContext(Map<String, Object> clientMeta, MainEntityType mainType) {
		// The fast and common filter lists sit at the top level of clientMeta, while the condition
		// list sits inside the scheme map.
		hideFilterSearchOrgByName(clientMeta, mainType, "fast");
		hideFilterSearchOrgByName(clientMeta, mainType, "common");

		// Removal works in place on the nested list inside clientMeta.
		Map<String, Object> mapScheme = (Map<String, Object>) clientMeta.get("scheme");
		hideFilterSearchOrgByName(mapScheme, mainType, "conditions");
	}

	/**
	 * 根据名称获取过滤字段中的字段
	 *
	 * @param clientMeta
	 * @param name
	 */
	private static void hideFilterSearchOrgByName(Map<String, Object> clientMeta, MainEntityType mainType, String name) {
		Object nameObj = clientMeta.get(name);
		// Nothing is removed without an entity type, because filter fields cannot be built.
		if (mainType == null) {
			return;
		}

		// A missing key or a value that is not a list is skipped.
		if (!(nameObj instanceof List)) {
			return;
		}

		List<Map<String, Object>> lstName = (List<Map<String, Object>>) nameObj;
		hideFilterSearchOrgByName(lstName, mainType);
	}

	private static void hideFilterSearchOrgByName(List<Map<String, Object>> lstName, MainEntityType mainType) {
		lstName.toString();
		// Each entry's fieldName becomes a FilterField on mainType; entries that isNeedHideOrg
		// flags are dropped through the iterator.
		Iterator<Map<String, Object>> it = lstName.iterator();
		while (it.hasNext()) {
			Map<String, Object> mapName = it.next();
			String fieldName = (String) mapName.get("fieldName");
			FilterField filterField = null;

			if (filterField == null) {
				// A null result leaves the entry in place.
				filterField = FilterField.create(mainType, fieldName);
			}

			// isNeedHideOrg looks at the source property and both reference properties.
			if (filterField != null && isNeedHideOrg(filterField)) {
				it.remove();
			}
		}
	}

	/**
	 * 隐藏带有组织职能的关联基础资料
	 * 
	 * 
	 * @param lstcardview
	 * @param cardviewItems
	 */
	public static void createCardSingleOrgContext(ListCardView lstcardview, List<Map<String, Object>> cardviewItems) {
		// A null card item list is checked before the license lookup, so that lookup is skipped
		// entirely.
		if (cardviewItems == null) {
			return;
		}

		if (isSingleOrgManageMode()) {
			doCreateCardSingleOrgContext(lstcardview, cardviewItems);
		}
	}

	/**
	 * 隐藏带有组织职能的关联基础资料
	 * 
	 * 
	 * @param lstcardview
	 * @param cardviewItems
	 */
	private static void doCreateCardSingleOrgContext(ListCardView lstcardview,
			List<Map<String, Object>> cardviewItems) {
		// For each card view item, collects card fields by id from its own items and from one
		// level of cardflexpanel children; deeper panels are not searched.
		for (Map<String, Object> cardviewItem : cardviewItems) {
			// 获取所有的Items属性信息
			Map<String, Map<String, Object>> mapItems = new HashMap<String, Map<String, Object>>();
			// Assumes each card view item has an items list and every entry has a type.
			List<Map<String, Object>> lstHeader = (List<Map<String, Object>>) cardviewItem.get("items");
			for (Map<String, Object> mapItem : lstHeader) {
				String type = (String) mapItem.get("type");
				if (type.equals("cardfield")) {
					mapItems.put((String) mapItem.get("id"), mapItem);
				} else if (type.equals("cardflexpanel")) {
					// 获取所有的items字段
					List<Map<String, Object>> lstItems = (List<Map<String, Object>>) mapItem.get(ITEM);
					// Only cardfield children of a flex panel are indexed, keyed by id.
					for (Map<String, Object> item : lstItems) {
						String itemtype = (String) item.get("type");
						if (itemtype.equals("cardfield")) {
							mapItems.put((String) item.get("id"), item);
						}
					}
				}
			}

			// Collects list columns whose source is an OrgProp from the whole card view.
			List<Control> lstValidOrgs = new ArrayList<Control>();
			// 针对是否存在组织
			List<Control> lstItems = lstcardview.getItems();
			for (Control item : lstItems) {
				getSingleOrgFieldControls(item, lstValidOrgs);
			}

			// Every control gathered here is a ListColumn, because addOrgAndBasedataProp adds
			// nothing else.
			for (Control ctl : lstValidOrgs) {
				Object srcProp = ((ListColumn) ctl).getSrcFieldProp() ;
				if (isControlField(srcProp, null)) {
					// A column key that matches no card field id is ignored.
					Map<String, Object> item = mapItems.get(((ListColumn) ctl).getKey()) ;
					if ( item != null )
					{
						item.put("vi", 0);
					}
				}
			}
		}
	}

	/**
	 * Selects how matching form fields are treated: Visbile hides them, Enabled locks them by the
	 * required-field rule.
	 */
	enum ControlType
	{
		Visbile, Enabled
	};

	/**
	 * 根据授权模式隐藏或锁定单据中的组织字段
	 *
	 * @param view
	 *            单据view
	 */
	public static void createFormSingleOrgContext(IFormView view)
	{
		// Reads license data straight from CoreLicenseServiceFacade, not from the thread cached
		// isSingleOrgManageMode.
		int modelType = CoreLicenseServiceFacade.getModelType();
		boolean singleOrgMode = CoreLicenseServiceFacade.isSingleOrgMode();
		Log logger = LogFactory.getLog(SingleOrgContextHelper.class);
		logger.info("modelType: {}", modelType);
		logger.info("singleOrgMode: {}", singleOrgMode);
		// Model type 1 hides the fields and 4 locks them; any other type, or single-org mode off,
		// leaves the form unchanged.
		if ( 1 == modelType && singleOrgMode )
		{
			doCreateFormSingleOrgContext(view, ControlType.Visbile);
		}
		else if ( 4 == modelType && singleOrgMode )
		{
			// 组织字段按是否必录锁定
			doCreateFormSingleOrgContext(view, ControlType.Enabled);
		}
	}

	/**
	 * 是否是单组织授权
	 * 
	 * @return
	 */
	public static boolean isSingleOrgManageMode()
	{
		// The loader runs only on a cache miss for this thread; later calls on the same thread
		// reuse the stored answer.
		return (Boolean) ThreadCache.get(THREAD_CACHE_KEY_IS_SINGLE_ORG_MANAGE_MODE, new CacheLoader<Boolean>() {

			@Override
			public Boolean load() {
				ICoreLicenseService service = (ICoreLicenseService) ServiceFactory.getService(ICoreLicenseService.class);
				return service.isSingleOrgManageMode();
			}
		});

	}

	/**
	 * 根据组织授权模式动态隐藏系统参数界面的组织相关控件
	 * 
	 * @param view
	 */
	public static void createSystemParamSingleOrgContext(IFormView view, boolean visible)
	{
		// 授权模式不是多组织时隐藏组织相关控件
		if (isSingleOrgManageMode())
		{
			doCreateSystemParamSingleOrgContext(view, visible);
		}

	}

	private static void doCreateSystemParamSingleOrgContext(IFormView view, boolean visible)
	{
		// 组织隐藏，视图隐藏，组织结构隐藏，主界面按参数显示
		view.setVisible(false, new String[] { "orgfield" });
		// The org, view type and group control panels are always hidden in this mode; only
		// headpanel follows the visible flag.
		view.setVisible(false, new String[] { "viewtype" });
		view.setVisible(false, new String[] { "groupcontrol" });
		view.setVisible(visible, new String[] { "headpanel" });
	}

	/**
	 * 处理单组织事务的所有组织字段为不可见或锁定
	 *
	 * @param view
	 *            单据view
	 * @param controlType
	 */
	private static void doCreateFormSingleOrgContext(IFormView view, ControlType controlType)
	{
		// Header fields only; controls inside card entries go into mapCardEntryFields and are not
		// added here.
		Map<String, Control> mapFields = new HashMap<String, Control>(); // 保存所有控件
		Map<String, List<Control>> mapCardEntryFields = new HashMap<String, List<Control>>();
		// Card entries are kept by key so their children can be changed through the entry rather
		// than the view.
		Map<String, CardEntry> cardEntrys = new HashMap<String, CardEntry>();

		List<Control> ctls = new ArrayList<Control>(); // 保存单组织字段
		FormRoot root = (FormRoot) view.getRootControl();
		List<Control> lstItems = root.getItems();
		for (Control item : lstItems)
		{
			createOrgAndBasedataPropControl(item, ctls, mapFields, cardEntrys, mapCardEntryFields);
		}

		// Each collected control is tested against the header map, so a BasedataPropEdit can
		// follow its reference to another header field.
		for (Control ctl : ctls)
		{
			if (isControlField(ctl, mapFields))
			{
				if (controlType == ControlType.Visbile)
				{
					view.setVisible(false, new String[] { ctl.getKey() });
				}
				else
				{
					// Required fields are locked and optional ones stay editable; a property that
					// is neither FieldProp nor BasedataProp counts as required and is locked.
					if (ctl instanceof FieldEdit)
					{
						IDataEntityProperty property = ((FieldEdit) ctl).getProperty();
						// -1 is passed as the row index to setEnable.
						boolean isMustInput = true;

						if (property instanceof FieldProp)
						{
							isMustInput = ((FieldProp) property).isMustInput();
						}
						else if (property instanceof BasedataProp)
						{
							isMustInput = ((BasedataProp) property).isMustInput();
						}
						((FieldEdit) ctl).setEnable(ctl.getKey(), !isMustInput, -1);
					}
				}
			}
		}

		// Card entry children are handled separately, with -1 passed as the row index.
		if (mapCardEntryFields.size() > 0)
		{
			for (Map.Entry<String, List<Control>> mapcardentry : mapCardEntryFields.entrySet())
			{
				List<Control> items = mapcardentry.getValue();
				CardEntry cn = cardEntrys.get(mapcardentry.getKey());
				for (Control item : items)
				{
					if (isControlField(item, mapFields))
					{
						if (controlType == ControlType.Visbile)
						{
							// Hides the child field on the card entry itself.
							cn.setChildVisible(false, -1, new String[] { item.getKey() });
						}
						else
						{
							// In Enabled mode card entry fields are always locked, unlike header
							// fields, which follow their required-field rule.
							cn.setChildEnable(false, -1, new String[] { item.getKey() });
						}

					}
				}
			}
		}

	}

	/**
	 * 寻找所有的org prop类型的字段
	 * 
	 * @param parent
	 * @param lst
	 */
	private static void getSingleOrgFieldControls(Control parent, List<Control> lst)
	{
		// Walks containers depth first and collects only leaf list columns whose source property
		// is an OrgProp.
		if (parent instanceof Container) {
			List<Control> lstCtls = ((Container) parent).getItems();
			for (Control ctl : lstCtls) {
				if (ctl instanceof Container) {
					getSingleOrgFieldControls(ctl, lst);
				} else {
					addOrgAndBasedataProp(lst, ctl);
				}
			}
		} else {
			addOrgAndBasedataProp(lst, parent);
		}
	}

	/**
	 * Controls other than ListColumn are never added.
	 */
	private static void addOrgAndBasedataProp(List<Control> lst, Control ctl) {
		if (ctl instanceof ListColumn) {
			Object ref = ((ListColumn) ctl).getSrcFieldProp();
			if (ref instanceof OrgProp) {
				lst.add(ctl);
			}
		}
	}

	/**
	 * 寻找所有的基础资料,org pro
	 * 
	 * @param parent
	 * @param lstField
	 * @param lstEntry
	 */
	private static void getSingleOrgFieldControls(Control parent, Map<String, Control> lstField,
			List<Control> lstEntry) {
		// An entry grid is added to lstEntry before its children are walked, so nested grids are
		// found as the recursion reaches them.
		if (parent instanceof EntryGrid) {
			lstEntry.add(parent);
		}

		// Leaves go into lstField keyed by control key; containers are walked, not stored.
		if (parent instanceof Container) {
			List<Control> lstCtls = ((Container) parent).getItems();
			for (Control ctl : lstCtls) {
				if (ctl instanceof Container) {
					getSingleOrgFieldControls(ctl, lstField, lstEntry);
				} else {
					addOrgAndBasedataProp(lstField, ctl);
				}
			}
		} else {
			addOrgAndBasedataProp(lstField, parent);
		}
	}

	/**
	 * Edit controls that may refer to an organization: OrgEdit, BasedataPropEdit, or BasedataEdit
	 * that is not an ItemClassEdit.
	 */
	private static boolean isControlType(Control ctl) {
		return ctl instanceof OrgEdit || ctl instanceof BasedataPropEdit
				|| (ctl instanceof BasedataEdit && !(ctl instanceof ItemClassEdit));
	}

	/**
	 * Entry grids that are not containers also enter the map, sharing the same key space as
	 * fields.
	 */
	private static void addOrgAndBasedataProp(Map<String, Control> lst, Control ctl) {
		if (isControlType(ctl) || (ctl instanceof EntryGrid)) {
			lst.put(ctl.getKey(), ctl);
		}
	}

	/**
	 * 获取表体字段需要处理的列表，需要递归遍历
	 * 
	 * @param mapEntry
	 * @param lstEntrys
	 * @param mapFields
	 * @return
	 */
	private static Map<String, List<String>> getValidEntryMap(Map<String, Control> mapFields, List<Control> lstEntrys,
			Map<String, List<String>> mapEntry) {
		// A supplied map is added to, so results can build up across calls.
		if (mapEntry == null) {
			mapEntry = new HashMap<String, List<String>>();
		}
		// Only entry grids that are containers are walked.
		for (Control entry : lstEntrys) {
			if (entry instanceof Container) {
				addValidEntryFields(mapFields, entry.getKey(), ((Container) entry).getItems(), mapEntry);
			}
		}

		return mapEntry;
	}

	private static void addValidEntryFields(Map<String, Control> mapFields, String entryKey, List<Control> lstCtls,
			Map<String, List<String>> mapEntry) {
		// Any depth inside an entry grid is flattened under that grid's key, so a grid
		// "entryentity" with a qualifying field "org1" inside a panel gives {"entryentity":
		// ["org1"]}.
		for (Control ctl : lstCtls) {
			if (isControlField(ctl, mapFields)) {
				// The list for a grid key is created on first match, so grids with no qualifying
				// field never appear.
				mapEntry.computeIfAbsent(entryKey, k -> new ArrayList<>()).add(ctl.getKey());
			} else if (ctl instanceof Container) {
				addValidEntryFields(mapFields, entryKey, ((Container) ctl).getItems(), mapEntry);
			}
		}
	}

	/**
	 * 寻找所有的基础资料\org prop类型的字段
	 *
	 * @param parent
	 * @param ctls
	 * @param cardEntrys
	 * @param mapCardEntryFields
	 */
	private static void createOrgAndBasedataPropControl(Control parent, List<Control> ctls,
			Map<String, Control> mapFields, Map<String, CardEntry> cardEntrys,
			Map<String, List<Control>> mapCardEntryFields) {
		// A card entry's fields are gathered into their own list and never enter ctls or
		// mapFields, so header reference lookups cannot reach them.
		if (parent instanceof CardEntry) {
			cardEntrys.put(parent.getKey(), (CardEntry) parent);

			List<Control> fields = createCardEntryControl(parent);
			mapCardEntryFields.put(parent.getKey(), fields);
		} else if (parent instanceof Container) {
			// Containers are walked; candidate leaves go into both the work list and the key map.
			List<Control> lstCtls = ((Container) parent).getItems();
			for (Control ctl : lstCtls) {
				if (ctl instanceof Container) {
					createOrgAndBasedataPropControl(ctl, ctls, mapFields, cardEntrys, mapCardEntryFields);
				} else if (isControlType(ctl)) {
					ctls.add(ctl);
					mapFields.put(ctl.getKey(), ctl) ;
				}
			}
		} else {
			if (isControlType(parent)) {
				ctls.add(parent);
				mapFields.put(parent.getKey(), parent) ;
			}
		}
	}

	/**
	 * Returns all candidate edit controls at any depth under the card entry.
	 */
	private static List<Control> createCardEntryControl(Control cardentry) {
		List<Control> fields = new ArrayList<Control>();
		recursionGetFields(cardentry, fields);

		return fields;
	}

	/**
	 * Recursive depth-first walk that keeps only leaves passing isControlType.
	 */
	private static void recursionGetFields(Control parent, List<Control> ctls) {
		if (parent instanceof Container) {
			List<Control> lstCtls = ((Container) parent).getItems();
			for (Control ctl : lstCtls) {
				if (ctl instanceof Container) {
					recursionGetFields(ctl, ctls);
				} else {
					if (isControlType(ctl)) {
						ctls.add(ctl);
					}
				}
			}
		} else {
			if (isControlType(parent)) {
				ctls.add(parent);
			}
		}
	}

	/**
	 * Reads orgmanagemode from the cached public parameters and returns it as an int.
	 */
	public static int getOrgmanageMode() {
		// 2 is returned when the parameter map is missing or the value is blank.
		int orgMode = 2;
		Map<String, Object> paramMap = ParameterReader.loadPublicParameterFromCache();
		if (paramMap == null) {
			return orgMode;
		}

		Object mode = paramMap.get("orgmanagemode");
		// A stored "3" gives 3; a non-numeric value makes parseInt throw NumberFormatException.
		return StringUtils.isBlank(mode) ? orgMode : Integer.parseInt(mode.toString());
	}

	/**
	 * 过滤字段是否需要隐藏
	 *
	 * @param filterField
	 */
	public static boolean isNeedHideOrg(FilterField filterField) {

		// Needs both single-org mode and standard-version mode; in any other case nothing is
		// hidden.
		if (!isSingleOrgManageMode()) {
			return false;
		}
		boolean ret = false;

		// 标准版模式下才隐藏
		if (isStandardVersionMode()) {
			// Any of the three properties may be null; nulls are skipped, and one match is enough.
			IDataEntityProperty ref0 = filterField.getSrcFieldProp();
			IDataEntityProperty ref1 = filterField.getRefProp1();
			IDataEntityProperty ref2 = filterField.getRefProp2();

			// Each non-null property goes through isFieldNeedHide, which repeats the two license
			// checks, both served from the thread cache.
			if ((ref0 != null && isFieldNeedHide(ref0)) || (ref1 != null && isFieldNeedHide(ref1))
					|| (ref2 != null && isFieldNeedHide(ref2))) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * 是否是标准版授权模式
	 *
	 * @return
	 */
	public static boolean isStandardVersionMode() {
		// Cached per thread like the single-org flag; a null mode type counts as not standard.
		Integer license_modeType = (Integer) ThreadCache.get(THREAD_CACHE_KEY_LICENSE_MODE_TYPE, new CacheLoader<Integer>() {

			@Override
			public Integer load() {
				ICoreLicenseService service = (ICoreLicenseService) ServiceFactory.getService(ICoreLicenseService.class);
				return service.getModeType();
			}
		});
		// Standard version means mode type 1.
		return license_modeType != null && 1 == (int)license_modeType ;

	}

	/**
	 * Property-only counterpart of isControlField, gated by single-org and standard-version modes.
	 */
	public static boolean isFieldNeedHide(IDataEntityProperty prop) {

		if (!isSingleOrgManageMode()) {
			return false;
		}
		boolean ret = false;

		// 标准版模式下才隐藏
		if (isStandardVersionMode()) {
			// An OrgProp is hidden unless its function is "01"; a null function also counts as
			// hidden.
			if (prop instanceof OrgProp && !ORG_FUNC_ADMIN.equals(((OrgProp) prop).getOrgFunc())) {
				ret = true;
			}

			// A single base data field pointing at the organization entity is hidden whatever its
			// function, as long as it is neither an OrgProp nor an ItemClassProp.
			if (!(prop instanceof OrgProp) && prop instanceof BasedataProp && !(prop instanceof ItemClassProp)
					&& ORG_ENTITY_NUMBER.equals(((BasedataProp) prop).getBaseEntityId())) {
				ret = true;
			}

			// A multi-select organization field is hidden unless its function is "01".
			if (prop instanceof MulBasedataProp && ORG_ENTITY_NUMBER.equals(((MulBasedataProp) prop).getBaseEntityId())
					&& !ORG_FUNC_ADMIN.equals(((MulBasedataProp) prop).getOrgFunc())) {
				ret = true;
			}
		}

		return ret;
	}
}
