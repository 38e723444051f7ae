// Stand-in for the platform class oracle.mds.persistence.MetadataStore.
package oracle.mds.persistence;

import java.util.Map;
import java.util.TreeMap;

/** Documents in memory, by path. */
public class MetadataStore {

    private final Map<String, String> mDocuments = new TreeMap<String, String>();

    public Map<String, String> getDocuments() {
        return mDocuments;
    }
}
