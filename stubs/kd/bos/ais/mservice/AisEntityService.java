// Stand-in for the platform's natural-language (AI search) service interface, looked up by the name "AisEntityService".
package kd.bos.ais.mservice;

public interface AisEntityService {

    /** The search guide of an entity's natural-language search; null or blank when it is not open for the entity. */
    String getNLPSearchGuide(String entityNumber);

    /** The filter a sentence asks for on the form's list, as the JSON of an NLP analysis response. */
    String nlTofilter(String billFormId, String searchContent);
}
