// Stand-in for the platform's metadata store: the runtime form and entity metadata of the forms and entities the host registered; ids are their numbers.
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {

    private MetadataDao() {
    }

    /** The metadata id of a form or entity number: the number itself, null when none is registered. */
    public static String getIdByNumber(String number, MetaCategory category) {
        if (number == null) {
            return null;
        }
        if (category == MetaCategory.Form) {
            return FormMetadataCache.getDefinition(number) == null ? null : number;
        }
        return entityType(number) == null ? null : number;
    }

    /** The runtime metadata of that id: a FormMetadata or an EntityMetadata; null when none is registered. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        if (id == null) {
            return null;
        }
        if (category == MetaCategory.Form) {
            if (FormMetadataCache.getDefinition(id) == null) {
                return null;
            }
            FormConfig formConfig = FormMetadataCache.getFormConfig(id);
            return new FormMetadata(id, formConfig.getEntityTypeId());
        }
        MainEntityType entityType = entityType(id);
        return entityType == null ? null : new EntityMetadata(entityType);
    }

    private static MainEntityType entityType(String number) {
        try {
            return EntityMetadataCache.getDataEntityType(number);
        } catch (KDException e) {
            return null;
        }
    }
}
