// Stand-in for the platform class oracle.webcenter.core.lifecycle.LifecycleService.
package oracle.webcenter.core.lifecycle;

import java.util.Collection;

import oracle.mds.core.MDSSession;
import oracle.portlet.client.persistenceimpl.mds.MDSTransferListener;

/**
 * A service that the export/import framework calls. A transfer pattern is a document path, or a
 * folder followed by "/**"; a customization document /mdssys/cust/layer/value/base path matches
 * where its base path matches.
 */
public abstract class LifecycleService {

    private static final String CUSTOMIZATIONS = "/mdssys/cust/";

    public abstract void doServiceExport(CoreLifecycleContext context) throws LifecycleException;

    public abstract void doServiceImport(CoreLifecycleContext context) throws LifecycleException;

    public abstract void doImportExportSet() throws LifecycleException;

    public static void doExportTransfer(CoreLifecycleContext context, Collection<String> includes,
            Collection<String> excludes) {
        transfer(context, includes, excludes);
    }

    public static void doImportTransfer(CoreLifecycleContext context, Collection<String> includes,
            Collection<String> excludes) {
        transfer(context, includes, excludes);
    }

    /** Copies each document that an include matches, no exclude matches and the thread's listener takes. */
    private static void transfer(CoreLifecycleContext context, Collection<String> includes,
            Collection<String> excludes) {
        MDSTransferListener listener = MDSTransferListener.getThreadListener();
        MDSSession source = context.getSourceSession();
        for (String path : source.list("/")) {
            if (matches(path, includes) && !matches(path, excludes)
                    && (listener == null || listener.includes(path))) {
                context.getTargetSession().write(path, source.read(path));
            }
        }
    }

    private static boolean matches(String path, Collection<String> patterns) {
        String basePath = path;
        if (path.startsWith(CUSTOMIZATIONS)) {
            int valueStart = path.indexOf('/', CUSTOMIZATIONS.length()) + 1;
            basePath = path.substring(path.indexOf('/', valueStart));
        }
        for (String pattern : patterns) {
            if (pattern.endsWith("/**") ? basePath.startsWith(pattern.substring(0, pattern.length() - 2))
                    : basePath.equals(pattern)) {
                return true;
            }
        }
        return false;
    }
}
