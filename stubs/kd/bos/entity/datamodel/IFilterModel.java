// Stand-in for the platform's filter model interface: builds a filter panel's query conditions and keeps its schemes.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.filter.SortObject;

public interface IFilterModel {

    void setDataType(MainEntityType dataType);

    void setFormId(String formId);

    void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap);

    void setFilterModelContext(FilterModelContext filterModelContext);

    FilterObject getFilterObject();

    SortObject getSortObject();

    void setSortObject(SortObject sortObject);

    boolean isContainMainOrg();

    boolean isMainOrgNoLimit();

    boolean isContainBillStatus();

    boolean isContainUsedStatus();

    Map<String, Object> getSelectedValues();

    List<Long> getSelectedMainOrgIds();

    FilterParameter getFastFilterParameter(List<Map<String, List<Object>>> fastFilterList);

    FilterParameter getCommonFilterParameter(List<Map<String, List<Object>>> commonFilterList);

    FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList);

    OrderByParameter getOrderByFilterParameter(List<Map<String, List<Object>>> orderByFilterList);

    List<FilterScheme> getSchemeList();

    List<FilterScheme> getF7SchemeList();

    List<FilterScheme> getSharedSchemeList();

    List<FilterScheme> getF7SharedSchemeList();

    FilterScheme getScheme(String schemeId);

    FilterScheme load(String schemeId);

    /** Saves a new scheme (no id) or updates a stored one; false with the reason in errorMessage when it fails. */
    boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage);

    /** Sets (or clears) the default flag of the form's scheme; setting one clears the other non-fixed ones. */
    boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    /** The same for the form's lookup (F7) schemes. */
    boolean updateF7Scheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    /** Deletes the scheme with its share records. */
    boolean deleteScheme(String schemeId, StringBuilder errorMessage);

    /** Removes the current user from the users a scheme is shared with. */
    boolean deleteShareUser(String schemeId, StringBuilder errorMessage);

    /** The id of the share record of a scheme, null when it is not shared. */
    Long getSharedSchemeId(String schemeId);
}
