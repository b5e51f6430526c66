// Stand-in for the platform's list data provider: runs a list model's query (select fields,
// filters, order, paging) over the entity's tables and keeps what it read.
package kd.bos.entity.list;

import java.util.List;

import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

public interface IListDataProvider {

    /** True: the query runs as one SQL sub-query instead of the ORM's two-step (ids, then rows) read. */
    void setForceSqlQuery(boolean forceSqlQuery);

    boolean isForceSqlQuery();

    /**
     * The primary key fields of the query: the bill's pk first, then the entry's and the sub
     * entry's pk when the list shows entry rows (e.g. "id", "entryentity.id").
     */
    List<ListField> getPKFields();

    /** The provider's own filters, applied to each query on top of the model's filter parameter; callers may add to it. */
    List<QFilter> getQFilters();

    /** The list fields of the query (the model's list fields plus the key fields it added). */
    List<ListField> getListFields();

    /** What the last query selected, ordered by and summed. */
    QueryBuilder getQueryBuilder();

    /** The list fields of the visible columns. */
    List<ListField> getVisibleSelectFieldList();

    /** The result of the last query (rows, counts, sums, number formats); an empty result before the first. */
    QueryResult getQueryResult();
}
