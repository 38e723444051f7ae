// Stand-in for the platform class oracle.mds.core.MDSSession.
package oracle.mds.core;

import java.util.Map;
import java.util.TreeSet;

import oracle.mds.config.NamespaceConfig;
import oracle.mds.naming.PackageName;

/**
 * Reads and writes the documents of an instance. A document is served by the store of the first
 * namespace that includes its package.
 */
public class MDSSession {

    private final MDSInstance mInstance;

    MDSSession(MDSInstance instance) {
        mInstance = instance;
    }

    public MDSInstance getMDSInstance() {
        return mInstance;
    }

    public String read(String path) {
        return store(path).get(path);
    }

    public void write(String path, String text) {
        store(path).put(path, text);
    }

    public void delete(String path) {
        store(path).remove(path);
    }

    /** The paths of the documents under the prefix, which must overlap a namespace. */
    public TreeSet<String> list(String prefix) {
        PackageName prefixPackage = packageOf(prefix + "x");
        TreeSet<String> paths = new TreeSet<String>();
        boolean mapped = false;
        for (NamespaceConfig namespace : mInstance.getMDSConfig().getPConfig().getNamespaceConfig()) {
            if (namespace.getNamespace().includes(prefixPackage) || prefixPackage.includes(namespace.getNamespace())) {
                mapped = true;
                for (String path : namespace.getMetadataStore().getDocuments().keySet()) {
                    if (path.startsWith(prefix) && store(path) == namespace.getMetadataStore().getDocuments()) {
                        paths.add(path);
                    }
                }
            }
        }
        if (!mapped) {
            throw new IllegalArgumentException("No metadata store is mapped for " + prefix);
        }
        return paths;
    }

    private Map<String, String> store(String path) {
        PackageName documentPackage = packageOf(path);
        for (NamespaceConfig namespace : mInstance.getMDSConfig().getPConfig().getNamespaceConfig()) {
            if (namespace.getNamespace().includes(documentPackage)) {
                return namespace.getMetadataStore().getDocuments();
            }
        }
        throw new IllegalArgumentException("No metadata store is mapped for " + path);
    }

    private static PackageName packageOf(String path) {
        try {
            return PackageName.createPackageName(path.substring(0, Math.max(1, path.lastIndexOf('/'))));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
