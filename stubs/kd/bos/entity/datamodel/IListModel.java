// Stand-in for the platform's list model: the query behind a list control. The host's
// kd.bos.mvc.list.ListModel implements it (BillList creates that class by name); it reads the
// rows of a page, counts and sums through its list data provider and the ORM.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.CreateColumnDescEvent;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.permission.api.FieldControlRules;

public interface IListModel {

    /** The entity number the list queries. */
    void setEntityId(String entityId);

    void setDataEntityType(EntityType dataEntityType);

    /** The entity type the list queries. */
    EntityType getDataEntityType();

    void setPageId(String pageId);

    /** Told before the cells of a page are formatted. */
    void setBeforePackageDataListeners(List<BeforePackageDataListener> beforePackageDataListeners);

    /** Told of each cell as it is formatted; a listener may change or cancel the shown value. */
    void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners);

    void setLookup(boolean lookup);

    void setListUserOption(ListUserOption listUserOption);

    /** The most rows one query returns (and counts report at most this many, see queryMaxCount). */
    void setMaxReturnData(int maxReturnData);

    /** The data provider that runs the queries; the model has its own until one is set. */
    IListDataProvider getProvider();

    void setProvider(IListDataProvider provider);

    ListModelContext getListModelContext();

    void setListModelContext(ListModelContext listModelContext);

    void setRegisterPropertyListeners(List<IRegisterPropertyListener> registerPropertyListeners);

    /** Extra query fields (e.g. of the header filters) selected besides the list fields. */
    void setSelectFields(List<String> selectFields);

    /** Extra query fields selected but not compared (no filter on them). */
    void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare);

    /** True: with no order given, the query orders by the entity's default order (pk descending). */
    void setDefaultOrder(boolean defaultOrder);

    void setRouteKey(String routeKey);

    void setAchiveKey(String achiveKey);

    /** Asked once for each template text column: the listener sets the column's description. */
    void addTemplateTextColumnListeners(Consumer<CreateColumnDescEvent> listener);

    /** Asked once for each operation column: the listener sets the column's description. */
    void addOperationColumnListeners(Consumer<CreateColumnDescEvent> listener);

    /** True: the query also selects the key fields (bill no, status, org ...) the selection needs. */
    void setNeedKeyFields(boolean needKeyFields);

    /** True: the next query sums its sum fields again instead of taking cached sums. */
    void setNeedResum(boolean needResum);

    /** The filters (QFilters) and order by of the query. */
    void setFilterParameter(FilterParameter filterParameter);

    /** The fields (columns) the query selects. */
    void setListFields(List<ListField> listFields);

    void setFieldCotnrolRules(FieldControlRules fieldControlRules);

    void setSelectedAllRows(boolean selectedAllRows);

    /**
     * Reads rows start .. start+limit-1 of the filtered, ordered query and answers the grid data
     * sent to the client: "dataIndex" (list field key with '_' for '.' -> column index), "rows"
     * (one list of cell values per row, in dataIndex order), "datacount" (rows matching, at most
     * the max return data). The rows read stay in getQueryResult().
     */
    Map<String, Object> getData(int start, int limit);

    /** Reads the rows as getData does, with the values unformatted, for export; answers getQueryResult(). */
    QueryResult queryExportData(int start, int limit);

    /**
     * The last query's result: the rows read (collection), the count of matching rows (dataCount),
     * of distinct bills (billDataCount), the sums of the sum fields and the number formats.
     */
    QueryResult getQueryResult();

    /** The rows for the BI (Qing) service, as getData from startRow (1-based) for limit rows. */
    Map<String, Object> getQingData(int startRow, int limit);

    /** The count of rows matching the filter, at most the max return data. */
    int getDataCount();

    /** The count of rows matching the filter, without the cap. */
    int getRealCount();

    /** The count of distinct bills (main entity rows) matching the filter. */
    int getBillDataCount();

    /** Counts matching rows up to one more than the max return data, so callers see whether it is exceeded. */
    int queryMaxCount();

    /** The sums of the sum fields (list fields of summary type SUM) over all rows matching the filter. */
    List<SummaryResult> getSummaryResults();
}
