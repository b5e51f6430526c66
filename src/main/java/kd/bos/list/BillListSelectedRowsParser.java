/*
 * Keeps a bill list's row selection across pages in step with ListCache: it merges rows ticked on
 * the current page with rows cached earlier, tracks rows left unticked under select-all, restores
 * ticks when a page is shown again, and prunes the cache when rows are unticked. Rows are matched
 * by ListSelectedRow equality or, when merge-row mode is on, by primary key value. The methods
 * read and write shared cache collections (selected, current-page selected, append, not-selected),
 * so a later read sees what an earlier put stored. Show-parameter rows missing from the cache are
 * queried through BillList, turned into rows by getAllListSelectedRow, and used to order the
 * cached selection. A non-null isRollLoading grid value, or single-select mode, sends the caching
 * methods down the append path.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.LongProp;
import kd.bos.form.control.AbstractGrid;
import kd.bos.utils.SortUtil;

/**
 * Holds only configuration and collaborators; every selection result is read from and written back
 * to listCache or billList.
 */
class BillListSelectedRowsParser {

    /**
     * Grid state key read as text in restoreSelection; when it parses to true, append-cached rows
     * are not merged into the current page record.
     */
    private static final String CLEAR_DATA = "clearData";
    /**
     * Grid state key whose presence, with any non-null value, selects the roll-loading paths; its
     * value is never read in this class.
     */
    private static final String IS_ROLL_LOADING = "isRollLoading";

    private ListCache listCache;
    private BillListSelection billListSelection;
    /**
     * When true, rows are matched by primary key value rather than by row equality, so rows
     * sharing a key count as the same selection.
     */
    private boolean isMergeRow;
    private boolean isMultiSelect;
    /**
     * When true, rows kept from other pages get row key -1 in keepOtherPageSelectedRows.
     */
    private boolean clearPageRowCache;
    private BillList billList;

    private AbstractGrid.GridState getEntryState() {
        return billList.getEntryState();
    }

    private EntityType getEntityType() {
        return billList.getEntityType();
    }

    private ListSelectedRowCollection getListShowParameterSelectedRows() {
        return billList.getListShowParameterSelectedRows();
    }

    BillListSelectedRowsParser(ListCache listCache, BillListSelection billListSelection, boolean isMergeRow,
            boolean isMultiSelect, boolean clearPageRowCache, BillList billList) {
        this.listCache = listCache;
        this.billListSelection = billListSelection;
        this.isMergeRow = isMergeRow;
        this.isMultiSelect = isMultiSelect;
        this.clearPageRowCache = clearPageRowCache;
        this.billList = billList;
    }

    /**
     * Builds the merged selection from the rows passed in, the cached selection and the current
     * page's ticks, then stores the merged set and the current-page record. Only multi-select
     * without roll-loading does this; otherwise the cached selection comes back unchanged and
     * nothing is written. Null pageSelectedRows or pageAllRows fall back to the live page
     * selection and the list's full row collection; inCachedSelectedRows must not be null.
     */
    ListSelectedRowCollection initSelectedRows(ListSelectedRowCollection inCachedSelectedRows, ListSelectedRowCollection pageSelectedRows, ListSelectedRowCollection pageAllRows) {
        AbstractGrid.GridState gridState = getEntryState();
        // 选中记录的缓存数据
        ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
        // 开启了多选 且 非滚动加载
        if (isMultiSelect && gridState.get(IS_ROLL_LOADING) == null) {
            ListSelectedRowCollection currentPageSelectedRows;
            if (pageSelectedRows != null) {
                currentPageSelectedRows = pageSelectedRows;
            } else {
                currentPageSelectedRows = billListSelection.getCurrentPageSelectedRows();
            }
            // LinkedHashSet keeps first-seen order, so rows from inCachedSelectedRows come before
            // cached rows and a row present in both appears once; the size is only a capacity
            // hint.
            Set<ListSelectedRow> listSelectedRowSet = new LinkedHashSet<>(inCachedSelectedRows.size() + cachedSelectedRows.size() + currentPageSelectedRows.size());
            // 所有分录行集合
            ListSelectedRowCollection currentListAllRows;
            if (pageAllRows != null) {
                currentListAllRows = pageAllRows;
            } else {
                currentListAllRows = billList.getCurrentListAllRowCollection();
            }
            Set<ListSelectedRow> currentPageSelectedRowSet = getListSelectedRowSet(currentPageSelectedRows);
            Set<ListSelectedRow> currentListAllRowsSet = getListSelectedRowSet(currentListAllRows);

            // 当前页已选记录的pk
            Set<Object> currentPagePkIdSet = getPkIdSet(currentPageSelectedRows);
            AbstractGrid.GridState entryState = getEntryState();
            // list未选择集合
            ListSelectedRowCollection listNotSelectedRowCollection = new ListSelectedRowCollection();
            // 当前页行记录未选集合
            Set<ListSelectedRow> listNotSelectedRowSet = new HashSet<>(16);
            // 当前页行记录未选id
            Set<Object> listNotSelectedPkSet = new HashSet<>(16);
            // Under select-all, unticked rows accumulate across pages through the cache's
            // not-selected list; otherwise they are simply the current list's rows minus the
            // ticked ones.
            if (entryState.isSelectAllRows()) {
                //全选时，计算没被选择的行
                selectAllListNotSelected(isMergeRow, currentPageSelectedRowSet, currentPagePkIdSet, currentListAllRows,listNotSelectedRowSet, listNotSelectedPkSet);
            } else {
                // 从所有的行记录里面去除掉选中的id保留未选中的记录
                for (ListSelectedRow listSelectedRow : currentListAllRows) {
                    // Without merge-row a row is unticked when that row itself is not ticked, and
                    // the set check stops it being added twice. With merge-row it is unticked when
                    // no ticked row shares its primary key, and the key is also recorded in
                    // listNotSelectedPkSet.
                    if ((!isMergeRow && !currentPageSelectedRowSet.contains(listSelectedRow) && !listNotSelectedRowSet.contains(listSelectedRow))) {
                        listNotSelectedRowCollection.add(listSelectedRow);
                        listNotSelectedRowSet.add(listSelectedRow);
                    } else if (isMergeRow && !currentPagePkIdSet.contains(listSelectedRow.getPrimaryKeyValue()) && !listNotSelectedRowSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                        listNotSelectedRowCollection.add(listSelectedRow);
                        listNotSelectedPkSet.add(listSelectedRow.getPrimaryKeyValue());
                        listNotSelectedRowSet.add(listSelectedRow);
                    }
                }
            }
            // 将列表选中的数据和缓存选中的数据进行合对，去除未选择的行。
            for (ListSelectedRow listSelectedRow : inCachedSelectedRows) {
                // A row is kept unless known unticked: by row equality without merge-row, by
                // primary key with it. Example: merge-row off and row A unticked on this page, so
                // A is dropped even though the caller passed it in.
                if ((isMergeRow || !listNotSelectedRowSet.contains(listSelectedRow)) && (!isMergeRow || !listNotSelectedPkSet.contains(listSelectedRow.getPrimaryKeyValue()))) {
                    listSelectedRowSet.add(listSelectedRow);
                }
            }
            // 将缓存的选定数据去重,加入新的list选定集合
            for (ListSelectedRow listSelectedRow : cachedSelectedRows) {
                // Same filter on the earlier cached selection, so rows unticked now leave it too;
                // rows already added from inCachedSelectedRows are absorbed by the set.
                if ((isMergeRow || !listNotSelectedRowSet.contains(listSelectedRow)) && (!isMergeRow || !listNotSelectedPkSet.contains(listSelectedRow.getPrimaryKeyValue()))) {
                    listSelectedRowSet.add(listSelectedRow);
                }
            }


            // 当选择的行都属于当前列表数据范围时，移除当前页已取消勾选的行
            boolean isRemoveCurrentRow = true;
            //从列表选中的行
            for (ListSelectedRow listSelectedRow : inCachedSelectedRows) {
                // Pruning of this page's unticks happens only when every incoming and every cached
                // selected row belongs to the current list; one row outside it disables the step.
                if (!currentListAllRowsSet.contains(listSelectedRow)) {
                    isRemoveCurrentRow = false;
                    break;
                }
            }
            //从缓存选中的行
            for (ListSelectedRow listSelectedRow : cachedSelectedRows) {
                if (!currentListAllRowsSet.contains(listSelectedRow)) {
                    isRemoveCurrentRow = false;
                    break;
                }
            }
            ListSelectedRowCollection currentPageRemoveSelectedRows = new ListSelectedRowCollection();
            if (isRemoveCurrentRow) {
                // Rows the cache recorded as selected on this page but now missing from the page's
                // ticks were unticked, so they come out of the merged set. This match is by row
                // equality even in merge-row mode.
                for (ListSelectedRow listSelectedRow : listCache.getCurrentCachedSelectedRows()) {
                    if (!currentPageSelectedRowSet.contains(listSelectedRow)) {
                        currentPageRemoveSelectedRows.add(listSelectedRow);
                    }
                }
            }
            for (ListSelectedRow listSelectedRow : currentPageRemoveSelectedRows) {
                listSelectedRowSet.remove(listSelectedRow);
            }
            ListSelectedRowCollection currentCachedSelectedRows = new ListSelectedRowCollection();
            // The new current-page record is every current list row not in the unticked set.
            for (ListSelectedRow listSelectedRow : currentListAllRows) {
                if (!listNotSelectedRowSet.contains(listSelectedRow)) {
                    currentCachedSelectedRows.add(listSelectedRow);
                }
            }
            // Any unticked current row switches select-all off. Example: 20 rows listed and 19
            // kept gives 20 > 19, so the flag is cleared.
            if (currentListAllRows.size() > currentCachedSelectedRows.size() && entryState.isSelectAllRows()) {
                entryState.setSelectAllRows(false);
            }
            ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
            listSelectedRowCollection.addAll(listSelectedRowSet);
            // Both puts come after every read of the cache, since getCurrentCachedSelectedRows
            // above must still see the previous page's record.
            listCache.putCurrentCachedSelectedRows(currentCachedSelectedRows);
            listCache.putCachedSelectedRows(listSelectedRowCollection);
            return listSelectedRowCollection;
        }
        // Single-select or roll-loading: the cache is returned as it stands and the arguments are
        // not used.
        return cachedSelectedRows;
    }

    /**
     * Collects primary key values; rows sharing a key collapse to one entry and null keys to a
     * single null.
     */
    private Set<Object> getPkIdSet(ListSelectedRowCollection currentListSelectedRowCollection) {
        Set<Object> currentPkIdSet = new HashSet<>(16);
        for (ListSelectedRow listSelectedRow : currentListSelectedRowCollection) {
            currentPkIdSet.add(listSelectedRow.getPrimaryKeyValue());
        }
        return currentPkIdSet;
    }

    /**
     * Copies into a HashSet for fast contains checks, relying on ListSelectedRow equality and hash
     * code.
     */
    private Set<ListSelectedRow> getListSelectedRowSet(ListSelectedRowCollection currentListSelectedRowCollection) {
        Set<ListSelectedRow> currentPkSet = new HashSet<>(16);
        for (ListSelectedRow listSelectedRow : currentListSelectedRowCollection) {
            currentPkSet.add(listSelectedRow);
        }
        return currentPkSet;
    }

    //全选时，计算当前列表中没被选择的行，并更新缓存的未选记录
    private void selectAllListNotSelected(boolean isMergeRow, Set<ListSelectedRow> currentPageSelectedRowSet, Set<Object> currentPagePkIdSet, ListSelectedRowCollection currentListAllRowCollection, Set<ListSelectedRow> listNotSelectedRowSet, Set<Object> listNotSelectedPkSet) {
        // The cache's not-selected list is read once and seeds both caller sets, so unticked rows
        // from earlier pages carry into initSelectedRows.
        ListSelectedRowCollection listNotSelectedRowCollection = listCache.getCachedNotSelectedRows();
        listNotSelectedRowSet.addAll(getListSelectedRowSet(listNotSelectedRowCollection));
        listNotSelectedPkSet.addAll(getPkIdSet(listNotSelectedRowCollection));
        //从缓存的未选记录中移除当前列表中的行
        for (ListSelectedRow listSelectedRow : currentListAllRowCollection) {
            // Current rows are dropped from the not-selected record so the next loop can decide
            // them again from this page's ticks: by the row itself without merge-row, by its key
            // with merge-row. In merge-row mode only the row leaves; its key stays in
            // listNotSelectedPkSet, so the next loop still skips it.
            if (isMergeRow || !listNotSelectedRowSet.contains(listSelectedRow)) {
                if (!isMergeRow || !listNotSelectedPkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                    continue;
                }
            }
            listNotSelectedRowCollection.remove(listSelectedRow);
            listNotSelectedRowSet.remove(listSelectedRow);
        }
        //记录当前页未勾选的行
        for (ListSelectedRow listSelectedRow : currentListAllRowCollection) {
            // Skips a current row that is ticked or still recorded as unticked, by row without
            // merge-row and by key with it; any other row is added to both caller sets.
            if ((isMergeRow || currentPageSelectedRowSet.contains(listSelectedRow) || listNotSelectedRowSet.contains(listSelectedRow))
                    && (!isMergeRow || currentPagePkIdSet.contains(listSelectedRow.getPrimaryKeyValue()) || listNotSelectedPkSet.contains(listSelectedRow.getPrimaryKeyValue()))) {
                continue;
            }
            listNotSelectedRowSet.add(listSelectedRow);
            listNotSelectedPkSet.add(listSelectedRow.getPrimaryKeyValue());
        }
        // The cache gets back the not-selected list minus the matched current rows; the rows added
        // by the loop above reach only the caller's sets.
        listCache.putCachedNotSelectedRows(listNotSelectedRowCollection);
    }

    /**
     * 检查 listShowParameter 里要显示的已选记录中是否存在缓存中没有的记录，
     * 有则查询补全、按 listShowParameter 的顺序排序后重新缓存已选记录
     */
    void loadNotExistsSelectedRows() {
        // getListSelectedRowMap appends the queried rows to this same collection, and that
        // enlarged collection is what gets sorted and stored.
        ListSelectedRowCollection cachedSelectedRows = listCache.getCachedSelectedRows();
        // 没有缓存的已选记录
        ListSelectedRowCollection noCurrentListShowParameterSelectedRowCollection = getNoCurrentListShowParameterSelectedRowCollection(cachedSelectedRows);
        // Only show-parameter rows whose primary key is absent from the cache trigger a query;
        // when all keys are cached, nothing changes.
        if (!(noCurrentListShowParameterSelectedRowCollection.isEmpty())) {
            // 获取当前视图对象中对应的DynamicObject集合
            QueryResult queryResult = queryDataBySelectedRows(noCurrentListShowParameterSelectedRowCollection);
            // A null query result leaves the cache untouched.
            if (queryResult != null) {
                // 没有缓存的已选记录
                ListSelectedRowCollection allListSelectedRow = getAllListSelectedRow(queryResult.getCollection());
                // key:main pk  value:缓存的已选记录以及没有缓存的已选记录
                Map<String, List<ListSelectedRow>> listSelectedRowMap = getListSelectedRowMap(cachedSelectedRows, allListSelectedRow);
                // listShowParameterSelectedRowCollection 中缓存的已选记录以及没有缓存的已选记录
                ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection = getEnrichedListShowParameterSelectedRowCollection(listSelectedRowMap);
                // 修改缓存的已选记录
                listCache.putCachedSelectedRows(
                        SortUtil.getSortedNewListSelectRowCollection(cachedSelectedRows,
                                getSortKeys(enrichedListShowParameterSelectedRowCollection), t -> t.keyString()));
            }
        }
    }

    /**
     * Delegates to BillList; the caller treats a null result as nothing loaded.
     */
    private QueryResult queryDataBySelectedRows(ListSelectedRowCollection noCurrentListShowParameterSelectedRowCollection) {
        return billList.queryDataBySelectedRows(noCurrentListShowParameterSelectedRowCollection);
    }

    // 获取 listShowParameterSelectedRowCollection 中缓存的已选记录以及没有缓存的已选记录(listSelectedRowMap 中的value)
    private ListSelectedRowCollection getEnrichedListShowParameterSelectedRowCollection(Map<String, List<ListSelectedRow>> listSelectedRowMap) {
        ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection = new ListSelectedRowCollection();
        // Walks the show parameter's rows in order and, for each key in the map, appends every row
        // stored under it. Rows with a null key or a key missing from the map are skipped, and a
        // key listed twice adds its rows twice. Keys are compared by toString, so a Long 5 and a
        // String "5" meet.
        for (ListSelectedRow listSelectedRow : getListShowParameterSelectedRows()) {
            //  listShowParameterSelectedRowCollection 中的 primarykeyvalue 对应 listSelectedRowMap 中的 key
            if (listSelectedRow.getPrimaryKeyValue() == null || !listSelectedRowMap.containsKey(listSelectedRow.getPrimaryKeyValue().toString())) {
                continue;
            }
            // 将listSelectedRowMap 中的 value 作为listShowParameterSelectedRowCollection 的缓存已选记录以及没有缓存的已选记录
            enrichedListShowParameterSelectedRowCollection.addAll(listSelectedRowMap.get(listSelectedRow.getPrimaryKeyValue().toString()));
        }
        return enrichedListShowParameterSelectedRowCollection;
    }

    // 获取缓存的已选记录以及没有缓存的已选记录的listSelectedRow map (key:mainpk  value:listSelectedRow)
    private Map<String, List<ListSelectedRow>> getListSelectedRowMap(ListSelectedRowCollection cachedSelectedRows, ListSelectedRowCollection allListSelectedRow) {
        // Indexes the cached rows by key string, then appends each queried row not yet cached to
        // both the map and cachedSelectedRows, changing the caller's collection. Newness is judged
        // by row without merge-row and by primary key with it, so in merge-row mode a queried row
        // whose key is already cached is left out entirely.
        Map<String, List<ListSelectedRow>> listSelectedRowMap = new HashMap<>();
        // 缓存的已选记录集合
        Set<ListSelectedRow> cachedSelectedRowSet = new HashSet<>(16);
        // 缓存的已选记录pk集合
        Set<Object> cachedSelectedRowPkSet = new HashSet<>(16);

        for (ListSelectedRow listSelectedRow : cachedSelectedRows) {
            if (!isMergeRow) {
                cachedSelectedRowSet.add(listSelectedRow);
            } else {
                cachedSelectedRowPkSet.add(listSelectedRow.getPrimaryKeyValue());
            }
            // Every cached row is indexed, and rows sharing a key collect in one list.
            putListSelectedRowMap(listSelectedRowMap, listSelectedRow);
        }
        for (ListSelectedRow listSelectedRow : allListSelectedRow) {
            if (!isMergeRow && !cachedSelectedRowSet.contains(listSelectedRow)) {
                // 添加没有缓存的已选记录到缓存的已选记录中
                cachedSelectedRows.add(listSelectedRow);
                cachedSelectedRowSet.add(listSelectedRow);
                putListSelectedRowMap(listSelectedRowMap, listSelectedRow);
            } else if (isMergeRow && !cachedSelectedRowPkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                cachedSelectedRows.add(listSelectedRow);
                cachedSelectedRowPkSet.add(listSelectedRow.getPrimaryKeyValue());
                putListSelectedRowMap(listSelectedRowMap, listSelectedRow);
            }
        }
        return listSelectedRowMap;
    }

    /**
     * 恢复当前页的选中状态并刷新缓存的已选记录
     * param alListSelectedRows
     */
    ListSelectedRowCollection restoreSelection(ListSelectedRowCollection alListSelectedRows) {
        //要勾选的行号list
        List<Integer> pkRowKeys = new ArrayList<>();
        // The rows passed in are checked against the cache, their ticked row keys are pushed to
        // the grid, and the result becomes the new cached selection. The map filled during the
        // check is what drives show-parameter ordering below.
        AbstractGrid.GridState entryState = getEntryState();
        ListSelectedRowCollection currentListSelectedRowCollection = new ListSelectedRowCollection();
        ListSelectedRowCollection listSelectedRowCollection = listCache.getCachedSelectedRows();
        ListSelectedRowCollection listNotSelectedRowCollection = listCache.getCachedNotSelectedRows();
        Map<String, List<ListSelectedRow>> listSelectedRowMap = new HashMap<>();
        ListSelectedRowCollection newListSelectdRowCollection = checkCurrentPageSelectedRows(alListSelectedRows, pkRowKeys, currentListSelectedRowCollection, listSelectedRowCollection, listNotSelectedRowCollection, isMergeRow, listSelectedRowMap);
        ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection = getEnrichedListShowParameterSelectedRowCollection(listSelectedRowMap);
        //保留其他页的已选记录
        keepOtherPageSelectedRows(entryState, currentListSelectedRowCollection, newListSelectdRowCollection, listSelectedRowCollection);

        // Stored before the append-cached rows are added; the same collection, once extended, is
        // stored again below as the append cache.
        listCache.putCurrentCachedSelectedRows(currentListSelectedRowCollection);
        // The null check comes first so toString is never called on null. Any value other than the
        // text true, ignoring case, counts as false and lets append-cached rows in.
        if (entryState.get(CLEAR_DATA) == null || entryState.get(CLEAR_DATA) != null && !Boolean.parseBoolean(entryState.get(CLEAR_DATA).toString())) {

            Set<ListSelectedRow> pkSet = getListSelectedRowSet(currentListSelectedRowCollection);
            for (ListSelectedRow listSelectedRow : listCache.getAppendCachedSelectedRows()) {
                if (!pkSet.contains(listSelectedRow)) {
                    pkSet.add(listSelectedRow);
                    currentListSelectedRowCollection.add(listSelectedRow);
                }
            }
        }
        ListSelectedRowCollection sortedNewListSelectdRowCollection;
        // Orders by show-parameter rows when any appear among the rows passed in; otherwise by the
        // previous cached selection's order.
        if (!enrichedListShowParameterSelectedRowCollection.isEmpty()) {
            sortedNewListSelectdRowCollection = SortUtil.getSortedNewListSelectRowCollection(newListSelectdRowCollection,
                    getSortKeys(enrichedListShowParameterSelectedRowCollection), t -> t.keyString());
        } else {
            sortedNewListSelectdRowCollection = SortUtil.getSortedNewListSelectRowCollection(newListSelectdRowCollection,
                    getSortKeys(listSelectedRowCollection), t -> t.keyString());
        }
        listCache.putAppendCachedSelectedRows(currentListSelectedRowCollection);
        listCache.putCachedSelectedRows(sortedNewListSelectdRowCollection);
        // Ticks reach the grid only after the cache is written; an empty key list sends nothing.
        invokeSelectRowsByServer(pkRowKeys);

        // Without keep-page-data, the select-all state is cleared each time a page is restored.
        if (!entryState.isKeepPageData()) {
            billList.clearSelectedAllState();
        }
        return sortedNewListSelectdRowCollection;
    }

    /**
     * One keyString per row, in collection order; duplicates remain.
     */
    private List<String> getSortKeys(ListSelectedRowCollection enrichedListShowParameterSelectedRowCollection) {
        List<String> sortKeys = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : enrichedListShowParameterSelectedRowCollection) {
            sortKeys.add(listSelectedRow.keyString());
        }
        return sortKeys;
    }

    /**
     * Unboxes the collected row keys into an int array and skips the grid call when there is
     * nothing to tick.
     */
    private void invokeSelectRowsByServer(List<Integer> pkRowKeys) {
        int[] selectedRowKeys = new int[pkRowKeys.size()];
        int i = 0;
        for (Integer rowKey : pkRowKeys) {
            selectedRowKeys[i++] = rowKey;
        }
        if (selectedRowKeys.length > 0) {
            billList.selectRows(selectedRowKeys);
        }
    }

    private void keepOtherPageSelectedRows(AbstractGrid.GridState entryState, ListSelectedRowCollection
            currentListSelectedRowCollection, ListSelectedRowCollection newListSelectdRowCollection,
            ListSelectedRowCollection listSelectedRowCollection) {
        // Only with keep-page-data: cached rows not among this page's ticked rows are appended, so
        // ticks on other pages survive. With clearPageRowCache their row key is set to -1 on the
        // cached row objects themselves.
        if (entryState.isKeepPageData()) {
            Set<ListSelectedRow> listSelectedRowSet = getListSelectedRowSet(currentListSelectedRowCollection);
            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                if (listSelectedRowSet.contains(listSelectedRow)) {
                    continue;
                }
                if (clearPageRowCache) {
                    listSelectedRow.setRowKey(-1);
                }
                newListSelectdRowCollection.add(listSelectedRow);
            }
        }
    }

    /**
     * Decides for each row passed in whether it is ticked: without merge-row it must be in the
     * cached selection and not in the not-selected list; with merge-row its key must be among the
     * cached keys; in either mode a key listed in the show parameter ticks it. Ticked rows add
     * their row key to pkRowKeys and join both the current-page and new selection once. Every row,
     * ticked or not, goes into the map.
     */
    private ListSelectedRowCollection checkCurrentPageSelectedRows(ListSelectedRowCollection alListSelectedRows,
            List<Integer> pkRowKeys, ListSelectedRowCollection currentListSelectedRowCollection,
            ListSelectedRowCollection listSelectedRowCollection, ListSelectedRowCollection listNotSelectedRowCollection,
            boolean mergeRow, Map<String, List<ListSelectedRow>> listSelectedRowMap) {
        //最新的已选单据list
        ListSelectedRowCollection newListSelectdRowCollection = new ListSelectedRowCollection();
        // These sets mirror the two output collections and keep their additions unique; the new
        // selection always starts empty.
        Set<ListSelectedRow> currentPkSet = getListSelectedRowSet(currentListSelectedRowCollection);
        Set<ListSelectedRow> newPkSet = getListSelectedRowSet(newListSelectdRowCollection);
        Set<ListSelectedRow> listPkSet = getListSelectedRowSet(listSelectedRowCollection);
        Set<ListSelectedRow> listNotPkSet = getListSelectedRowSet(listNotSelectedRowCollection);
        Set<Object> listPkIdSet = getPkIdSet(listSelectedRowCollection);
        Set<Object> listShowParemeterPkIdSet = getPkIdSet(getListShowParameterSelectedRows());
        for (ListSelectedRow listSelectedRow : alListSelectedRows) {
            // Example: merge-row on and the cache holds entry 1 of key 100, so the page row for
            // entry 2 of key 100 is ticked as well.
            boolean selectedAllRowChecked =
                    (!mergeRow && !listNotPkSet.contains(listSelectedRow) && listPkSet.contains(listSelectedRow))
                            || (mergeRow && listPkIdSet.contains(listSelectedRow.getPrimaryKeyValue()))
                            || listShowParemeterPkIdSet.contains(listSelectedRow.getPrimaryKeyValue());
            if (selectedAllRowChecked) {
                pkRowKeys.add(listSelectedRow.getRowKey());
                if (!currentPkSet.contains(listSelectedRow)) {
                    currentListSelectedRowCollection.add(listSelectedRow);
                    currentPkSet.add(listSelectedRow);
                }
                if (!newPkSet.contains(listSelectedRow)) {
                    newListSelectdRowCollection.add(listSelectedRow);
                    newPkSet.add(listSelectedRow);
                }
            }
            putListSelectedRowMap(listSelectedRowMap, listSelectedRow);
        }
        return newListSelectdRowCollection;
    }

    private void putListSelectedRowMap(Map<String, List<ListSelectedRow>> listSelectedRowMap, ListSelectedRow
            listSelectedRow) {
        // Rows with a null primary key are not indexed. Otherwise the row is appended under its
        // key's string form, the list being created on first use, so insertion order holds within
        // a key.
        if (listSelectedRow.getPrimaryKeyValue() == null) {
            return;
        }
        List<ListSelectedRow> listSelectedRows = new ArrayList<>();
        if (listSelectedRowMap.containsKey(listSelectedRow.getPrimaryKeyValue().toString())) {
            listSelectedRows = listSelectedRowMap.get(listSelectedRow.getPrimaryKeyValue().toString());
        }
        listSelectedRows.add(listSelectedRow);
        listSelectedRowMap.put(listSelectedRow.getPrimaryKeyValue().toString(), listSelectedRows);
    }

    /**
     * Compares by key value, not by row; with an empty cache every show-parameter row is returned.
     */
    private ListSelectedRowCollection getNoCurrentListShowParameterSelectedRowCollection(
            ListSelectedRowCollection cachedSelectedRows) {
        // 没有缓存的已选记录集合
        ListSelectedRowCollection noCurrentListShowParameterSelectedRowCollection = new ListSelectedRowCollection();
        // 缓存的已选记录id集合
        Set<Object> cachedSelectedRowPkSet = getPkIdSet(cachedSelectedRows);
        for (ListSelectedRow listSelectedRow : getListShowParameterSelectedRows()) {
            if (!cachedSelectedRowPkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
                noCurrentListShowParameterSelectedRowCollection.add(listSelectedRow);
            }
        }
        return noCurrentListShowParameterSelectedRowCollection;
    }

    /**
     * 获取单据列表焦点行对应的已选记录，未找到时返回焦点行信息
     *
     * @return ListSelectedRow
     */
    ListSelectedRow getCurrentSelectedRowInfo() {
        AbstractGrid.GridState gridState = getEntryState();

        // 开启了多选 且 选中的单据不是滚动加载产生时取当前页已选记录
        ListSelectedRowCollection listSelectedRowCollection;
        // The cache is used for single-select, roll-loading, or when isPC1WPageRows holds; only
        // plain multi-select paging reads the live page selection.
        if (!isMultiSelect || gridState.get(IS_ROLL_LOADING) != null || billList.isPC1WPageRows(gridState)) {
            listSelectedRowCollection = listCache.getCachedSelectedRows();
        } else {
            listSelectedRowCollection = billListSelection.getCurrentPageSelectedRows();
        }
        if (listSelectedRowCollection != null) {
            // The first row whose row key equals the focus row wins; with no match or a null
            // collection, billListSelection's focus row is returned.
            int focusRow = getEntryState().getFocusRow();
            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                if (focusRow == listSelectedRow.getRowKey()) {
                    return listSelectedRow;
                }
            }
        }
        return billListSelection.getFocusRow();
    }

    /**
     * Turns query rows into ListSelectedRow objects: the key from the chosen pk field, entry and
     * sub-entry keys from the second and third pk fields when present, descriptive fields from the
     * entity's key map, and row keys counted up from the list's start line. Returns empty on a
     * null collection or when the first pk field is not a property of the result type. pkFields
     * must be non-empty.
     */
    ListSelectedRowCollection getAllListSelectedRow(DynamicObjectCollection rowCollection) {
        List<ListField> pkFields = billList.getListModel().getProvider().getPKFields();
        int rowIndex = billList.getStartLine();
        ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
        if (rowCollection == null) {
            return listSelectedRows;
        }
        DynamicObjectType dynamicObjectType = rowCollection.getDynamicObjectType();
        if (!EntityTypeUtil.isContainPropertyName(dynamicObjectType, pkFields.get(0).getFieldName())) {
            return listSelectedRows;
        }
        // Requires the entity type to be a MainEntityType; any other type fails this cast.
        Map<String, String> keyMap = EntityTypeUtil.getKeyFields((MainEntityType) getEntityType());
        BillList.PkFieldModel pkFieldModel = createPkFieldModel(pkFields);
        for (DynamicObject row : rowCollection) {
            ListSelectedRow listSelectedRow = null;
            Object value = row.get(pkFieldModel.getPkKey());
            Object newValue = billListSelection.convertPkValue(pkFieldModel.getPkField(), value);
            // For query entities the first pk field supplies the main entity key and no entry keys
            // are filled; otherwise entry and sub-entry keys are set.
            if (getEntityType() instanceof QueryEntityType) {
                listSelectedRow = new ListSelectedRow(newValue, pkFieldModel.getPkField().getSrcFieldProp() instanceof LongProp);
                Object mainEntitykeyValue = row.get(pkFields.get(0).getFieldName());
                Object mainEntityPrimayKeyValue = billListSelection.convertPkValue(pkFields.get(0), mainEntitykeyValue);
                listSelectedRow.setQueryEntityPrimayKeyValue(mainEntityPrimayKeyValue);
            } else {
                listSelectedRow = new ListSelectedRow(newValue, pkFieldModel.getPkField().getSrcFieldProp() instanceof LongProp);
                setEntryPrimaryKeyValue(pkFields, billListSelection, listSelectedRow, row);
                setSubEntryPrimaryKeyValue(pkFields, billListSelection, listSelectedRow, row);
            }
            // 先判断若字段在动态对象里存在才赋值
            Map<String, String> cachedFieldKeys = getExistsFieldKeys(keyMap, rowCollection.getDynamicObjectType());
            fillListSelectedRow(keyMap, row, listSelectedRow, cachedFieldKeys);
            listSelectedRow.setRowKey(rowIndex++);
            listSelectedRow.setPageIndex(getEntryState().getCurrentPageIndex());
            listSelectedRows.add(listSelectedRow);
        }
        return listSelectedRows;
    }

    /**
     * Key-map values may be dotted paths; only the first segment is tested. Example: path a.b with
     * property a present is stored as a.b to a; paths whose first segment is missing are left out,
     * and fillListSelectedRow then skips them.
     */
    private Map<String, String> getExistsFieldKeys(Map<String, String> keyMap, DynamicObjectType dynamicObjectType) {
        Map<String, String> existsFieldKeys = new HashMap<>(16);
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            String fullKey = entry.getValue();
            String[] keys = fullKey.split("\\.");
            if (EntityTypeUtil.isContainPropertyName(dynamicObjectType, keys[0])) {
                existsFieldKeys.put(fullKey, keys[0]);

            }
        }
        return existsFieldKeys;

    }

    private void fillListSelectedRow(Map<String, String> keyMap, DynamicObject row, ListSelectedRow listSelectedRow, Map<String, String> cachedFieldKeys) {
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            String fieldKey = cachedFieldKeys.get(entry.getValue());
            // Re-checks the property against this row's own type, since the lookup map was built
            // from the collection's type.
            if (fieldKey == null || !row.getDataEntityType().getProperties().containsKey(fieldKey)) {
                continue;
            }
            // number and name follow a dotted path into the referenced object's second segment or
            // read the property directly; billType and mainOrgId read the property name plus _id
            // as a long; other names are ignored.
            switch (entry.getKey()) {
                case "number":
                    String[] numbersplit = entry.getValue().split("\\.");
                    if (numbersplit.length > 1) {
                        DynamicObject dynamicObject = row.getDynamicObject(fieldKey);
                        // A null referenced object leaves the value unset.
                        if (dynamicObject != null) {
                            listSelectedRow.setNumber(dynamicObject.getString(numbersplit[1]));
                        }
                    } else {
                        listSelectedRow.setNumber(row.getString(fieldKey));
                    }
                    break;
                case "name":
                    String[] namesplit = entry.getValue().split("\\.");
                    if (namesplit.length > 1) {
                        DynamicObject dynamicObject = row.getDynamicObject(fieldKey);
                        if (dynamicObject != null) {
                            listSelectedRow.setName(dynamicObject.getString(namesplit[1]));
                        }
                    } else {
                        listSelectedRow.setName(row.getString(fieldKey));
                    }
                    break;
                case "billNo":
                    listSelectedRow.setBillNo(row.getString(fieldKey));
                    break;
                case "billStatus":
                    listSelectedRow.setBillStatus(row.getString(fieldKey));
                    break;
                case "billType":
                    listSelectedRow.setBillTypeID(row.getLong(fieldKey + "_id"));
                    break;
                case "mainOrgId":
                    listSelectedRow.setMainOrgId(row.getLong(fieldKey + "_id"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Defaults to the first pk field by field name. For query entities the field whose entity name
     * matches the edit entity alias is preferred, staying with the first when none matches; its
     * field name is used when the alias equals the query entity name, otherwise its key.
     */
    private BillList.PkFieldModel createPkFieldModel(List<ListField> pkFields) {
        ListField pkField = pkFields.get(0);
        String pkKey = "";
        if (getEntityType() instanceof QueryEntityType) {
            QueryEntityType qet = (QueryEntityType) getEntityType();
            String editEntityName = qet.getEditEntityAliasName();
            for (ListField lf : pkFields) {
                if (editEntityName.equals(lf.getEntityName())){
                    pkField = lf;
                    break;
                }
            }
            if (editEntityName.equals(qet.getEntityName())) {
                pkKey = pkField.getFieldName();
            } else {
                pkKey = pkField.getKey();
            }
        } else {
            pkKey = pkField.getFieldName();
        }
        return new BillList.PkFieldModel(pkKey, pkField);
    }

    private void setEntryPrimaryKeyValue(List<ListField> pkFields, BillListSelection
            billListSelection, ListSelectedRow listSelectedRow, DynamicObject row) {
        // When a second pk field exists and is in the row's type, it supplies the entry key, and
        // its source property's parent name becomes the entry entity key.
        if (pkFields.size() > 1) {
            ListField pkField = pkFields.get(1);
            if (EntityTypeUtil.isContainPropertyName(row.getDynamicObjectType(), pkField.getFieldName())) {
                Object value = row.get(pkField.getFieldName());
                Object newValue = billListSelection.convertPkValue(pkField, value);
                listSelectedRow.setEntryPrimaryKeyValue(newValue);
                listSelectedRow.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
        }
    }

    private void setSubEntryPrimaryKeyValue(List<ListField> pkFields, BillListSelection
            billListSelection, ListSelectedRow listSelectedRow, DynamicObject row) {
        // Same for the third pk field, filling the sub-entry key and sub-entry entity key.
        if (pkFields.size() > 2) {
            ListField pkField = pkFields.get(2);
            if (EntityTypeUtil.isContainPropertyName(row.getDynamicObjectType(), pkField.getFieldName())) {
                Object value = row.get(pkField.getFieldName());
                Object newValue = billListSelection.convertPkValue(pkField, value);
                listSelectedRow.setSubEntryPrimaryKeyValue(newValue);
                listSelectedRow.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
        }
    }

    void cacheCurrentSelectedRows(ListSelectedRowCollection cachedSelectedRows, ListSelectedRowCollection
            currentPageSelectedRows, ListSelectedRowCollection appendSelectedRows) {
        // Multi-select paging merges this page into the cache; single-select or roll-loading takes
        // the append path.
        if (isMultiSelect && getEntryState().get(IS_ROLL_LOADING) == null) {
            cacheCurrentSelectedRows(cachedSelectedRows, currentPageSelectedRows);
        } else {
            cacheRollLoadingSelectedRows(cachedSelectedRows, currentPageSelectedRows, appendSelectedRows);
        }
    }

    /**
     * 将 currentPageSelectedRows 添加到 listSelectedRows 末尾（已存在则跳过）
     */
    private void cacheCurrentSelectedRows(ListSelectedRowCollection listSelectedRows, ListSelectedRowCollection
            currentPageSelectedRows) {
        // The current-page record is replaced by this page's ticks. Page rows missing from
        // listSelectedRows are appended to the passed collection, keeping its order with new rows
        // last, and it is stored.
        listCache.putCurrentCachedSelectedRows(currentPageSelectedRows);
        Set<ListSelectedRow> pkSet = getListSelectedRowSet(listSelectedRows);
        for (ListSelectedRow listSelectedRow : currentPageSelectedRows) {
            if (pkSet.add(listSelectedRow)) {
                listSelectedRows.add(listSelectedRow);
            }
        }
        listCache.putCachedSelectedRows(listSelectedRows);
    }

    //滚动加载时缓存已选记录
    private void cacheRollLoadingSelectedRows(ListSelectedRowCollection listSelectedRows, ListSelectedRowCollection
            currentPageSelectedRows, ListSelectedRowCollection appendSelectedRows) {
        // Single-select stores only this page's rows, dropping earlier ones.
        ListSelectedRowCollection sortedNewListSelectRowCollection = new ListSelectedRowCollection();
        sortedNewListSelectRowCollection.addAll(currentPageSelectedRows);
        // Reached with multi-select only when roll-loading is flagged, since the caller sends
        // plain multi-select paging elsewhere.
        if (isMultiSelect) {
            listCache.putAppendCachedSelectedRows(currentPageSelectedRows);
            // listSelectedRows 中已选择但不在 appendSelectedRows 中的记录
            ListSelectedRowCollection notLoadSelectedRows = new ListSelectedRowCollection();
            List<String> sortKeys = new ArrayList<>();
            for (ListSelectedRow listSelectedRow : listSelectedRows) {
                sortKeys.add(listSelectedRow.keyString());
                // Collects rows selected earlier that are not among the loaded rows, relying on
                // ListSelectedRow equality.
                if (!appendSelectedRows.contains(listSelectedRow)) {
                    notLoadSelectedRows.add(listSelectedRow);
                }
            }
            // 将当前未加载的已选择分录置顶
            sortedNewListSelectRowCollection.addAll(0, notLoadSelectedRows);
            // Sort keys come from the previous selection only, in its order.
            sortedNewListSelectRowCollection = SortUtil.getSortedNewListSelectRowCollection(sortedNewListSelectRowCollection, sortKeys, t -> t.keyString());
        }
        listCache.putCachedSelectedRows(sortedNewListSelectRowCollection);
    }

    /**
     * 取消选中时，更新缓存的已选记录及当前页勾选
     *
     * @param predicate 保留的行
     */
    List<Integer> cacheSelection(Predicate<ListSelectedRow> predicate) {
        //缓存的已选记录
        ListSelectedRowCollection listSelectedRowCollection = listCache.getCachedSelectedRows();
        ListSelectedRowCollection newListSelectedRowCollection = new ListSelectedRowCollection();
        // An empty cache returns an empty list at once and writes nothing.
        if (listSelectedRowCollection.isEmpty()) {
            return new ArrayList<>();
        }
        // 当前页，已选行 pkRowKeys
        List<Integer> pkRowKeys = new ArrayList<>(10);
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            // Rows the predicate accepts stay; the rest leave the cached selection.
            if (predicate.test(listSelectedRow)) {
                // 当前缓存中不含取消选择的行
                newListSelectedRowCollection.add(listSelectedRow);
            }
        }
        // 本页新选中的(不包含选中保存)
        ListSelectedRowCollection currentListSelectedRowCollection = new ListSelectedRowCollection();
        AbstractGrid.GridState gridState = getEntryState();
        // Only multi-select paging recomputes current-page ticks and returns their row keys;
        // otherwise the current-page record is stored empty and no keys are returned.
        if (isMultiSelect && gridState.get(IS_ROLL_LOADING) == null) {
            // currentCachedSelectedRows 也跟随变化
            ListSelectedRowCollection currentCachedSelectedRows = listCache.getCurrentCachedSelectedRows();
            for (ListSelectedRow listSelectedRow : currentCachedSelectedRows) {
                if (predicate.test(listSelectedRow)) {
                    pkRowKeys.add(listSelectedRow.getRowKey());
                    currentListSelectedRowCollection.add(listSelectedRow);
                }
            }
        }
        listCache.putCachedSelectedRows(newListSelectedRowCollection);
        listCache.putCurrentCachedSelectedRows(currentListSelectedRowCollection);
        // The list control gets the same collection the cache received.
        billList.setSelectedRowCollection(newListSelectedRowCollection);
        return pkRowKeys;
    }

    /**
     * 取消一些选中时，list缓存的当前页勾选删除
     *
     * @param notContainsRow 保留的行
     */
    List<Integer> cacheScrolledSelection(Predicate<ListSelectedRow> notContainsRow, List<Integer> rowKeys, Boolean isRollLoading) {
        // Works on the cache slice for the given row keys rather than the whole selection; an
        // empty slice returns an empty list and writes nothing.
        ListSelectedRowCollection listSelectedRowCollection = listCache.getCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
        ListSelectedRowCollection newListSelectedRowCollection = new ListSelectedRowCollection();
        if (listSelectedRowCollection.isEmpty()) {
            return new ArrayList<>();
        }
        int size = listSelectedRowCollection.size();
        // With more than two rows, the final two are compared by primary key and equal keys switch
        // to the whole cached selection. Example: keys 7, 9, 9 switch; keys 7, 9, 8 keep the
        // slice.
        if (size > 2) {
            ListSelectedRow secendLast = listSelectedRowCollection.get(size - 1);
            ListSelectedRow last = listSelectedRowCollection.get(size - 2);
            // 最后两条记录 id 相同时，改用全部缓存的已选记录
            if ((secendLast.getPrimaryKeyValue()).equals(last.getPrimaryKeyValue())) {
                listSelectedRowCollection = listCache.getCachedSelectedRows();
            }
        }
        // 取消选择的行号
        List<Integer> removedPkRowKeys = new ArrayList<>(10);
        // 当前页，已选行 pkRowKeys
        List<Integer> pkRowKeys = new ArrayList<>(10);
        // Accepted rows are kept; every other row gives its row key to removedPkRowKeys.
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            if (notContainsRow.test(listSelectedRow)) {
                newListSelectedRowCollection.add(listSelectedRow);
            } else {
                removedPkRowKeys.add(listSelectedRow.getRowKey());
            }
        }
        // 本页新选中的(不包含选中保存)
        ListSelectedRowCollection currentListSelectedRowCollection = new ListSelectedRowCollection();
        AbstractGrid.GridState gridState = getEntryState();
        // Roll-loading reads the append cache, and multi-select paging reads the current-page
        // slice for the given keys; only accepted rows yield returned row keys.
        if (isRollLoading || (isMultiSelect && gridState.get(IS_ROLL_LOADING) == null)) {
            ListSelectedRowCollection currentCachedSelectedRows = (isRollLoading) ? listCache.getAppendCachedSelectedRows()
                    : listCache.getCurrentCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
            for (ListSelectedRow listSelectedRow : currentCachedSelectedRows) {
                if (notContainsRow.test(listSelectedRow)) {
                    pkRowKeys.add(listSelectedRow.getRowKey());
                    currentListSelectedRowCollection.add(listSelectedRow);
                }
            }
        }
        // When nothing stays selected on the page, every given row key is dropped from both partial
        // caches. Otherwise only the unticked keys are dropped and the kept rows are updated. The
        // kept rows of those batches (other pages' rows too) are written back to the selection.
        if (currentListSelectedRowCollection.isEmpty()) {
            listCache.removeCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
            listCache.removeCurrentCachedSelectedRowsByPart(rowKeys.toArray(new Integer[0]));
            listCache.putCachedSelectedRowsByPart(newListSelectedRowCollection, ListCache.ModifyType.UPDATE);
        } else {
            if (!removedPkRowKeys.isEmpty()) {
                listCache.removeCachedSelectedRowsByPart(removedPkRowKeys.toArray(new Integer[0]));
                listCache.removeCurrentCachedSelectedRowsByPart(removedPkRowKeys.toArray(new Integer[0]));
            }
            // 滚动加载时同步更新追加缓存
            if (isRollLoading) {
                listCache.putAppendCachedSelectedRows(currentListSelectedRowCollection);
            }
            listCache.putCachedSelectedRowsByPart(newListSelectedRowCollection, ListCache.ModifyType.UPDATE);
            listCache.putCurrentCachedSelectedRowsByPart(currentListSelectedRowCollection, ListCache.ModifyType.UPDATE);
        }
        // Row keys that stay ticked; empty when neither mode applies or no current row was
        // accepted.
        return pkRowKeys;
    }
}
