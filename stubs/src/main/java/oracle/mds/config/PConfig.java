// Stand-in for the platform class oracle.mds.config.PConfig.
package oracle.mds.config;

import java.util.Arrays;
import java.util.List;

/** The persistence configuration: the namespaces, in the order they are searched. */
public class PConfig {

    private final List<NamespaceConfig> mNamespaceConfig;

    public PConfig(NamespaceConfig... namespaceConfig) {
        mNamespaceConfig = Arrays.asList(namespaceConfig);
    }

    public List<NamespaceConfig> getNamespaceConfig() {
        return mNamespaceConfig;
    }
}
