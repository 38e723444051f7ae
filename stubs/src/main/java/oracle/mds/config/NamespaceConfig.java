// Stand-in for the platform class oracle.mds.config.NamespaceConfig.
package oracle.mds.config;

import oracle.mds.naming.PackageName;
import oracle.mds.persistence.MetadataStore;

/** Maps a namespace, a package and all below it, to the store that serves it. */
public class NamespaceConfig {

    private final PackageName mNamespace;
    private final MetadataStore mMetadataStore;

    public NamespaceConfig(PackageName namespace, MetadataStore metadataStore) {
        mNamespace = namespace;
        mMetadataStore = metadataStore;
    }

    public PackageName getNamespace() {
        return mNamespace;
    }

    public MetadataStore getMetadataStore() {
        return mMetadataStore;
    }
}
