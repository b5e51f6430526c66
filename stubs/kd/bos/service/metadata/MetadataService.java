// Stand-in for the platform's metadata service interface: a form's runtime metadata.
package kd.bos.service.metadata;

public interface MetadataService {

    String loadFormRuntimeMeta(String formId, int metaType, String key);
}
