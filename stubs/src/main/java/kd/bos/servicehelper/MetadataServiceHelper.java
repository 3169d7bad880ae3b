// Stand-in for the platform's metadata service: entity types read from the project's metadata file.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

import standin.Meta;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return Meta.entity(entityName);
    }
}
