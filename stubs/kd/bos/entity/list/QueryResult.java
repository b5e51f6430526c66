// Stand-in for the platform's list query result: the rows of one query and their sums.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;

public class QueryResult {

    private DynamicObjectCollection collection;
    private List<SummaryResult> summaryResults = new ArrayList<>();
    private int dataCount;
    private int billDataCount;
    private NumberFormatProvider numberFormatProvider;

    public QueryResult() {
    }

    public QueryResult(DynamicObjectCollection collection) {
        this.collection = collection;
    }

    /** The rows read. */
    public DynamicObjectCollection getCollection() {
        return collection;
    }

    public void setCollection(DynamicObjectCollection collection) {
        this.collection = collection;
    }

    /** The sums of the sum fields over the query's rows. */
    public List<SummaryResult> getSummaryResults() {
        return summaryResults;
    }

    public void setSummaryResults(List<SummaryResult> summaryResults) {
        this.summaryResults = summaryResults;
    }

    /** The count of rows matching the query's filter (at most the max return data). */
    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    /** The count of distinct bills among the matching rows. */
    public int getBillDataCount() {
        return billDataCount;
    }

    public void setBillDataCount(int billDataCount) {
        this.billDataCount = billDataCount;
    }

    /** The number formats of the decimal columns; null when the query has none. */
    public NumberFormatProvider getNumberFormatProvider() {
        return numberFormatProvider;
    }

    public void setNumberFormatProvider(NumberFormatProvider numberFormatProvider) {
        this.numberFormatProvider = numberFormatProvider;
    }
}
