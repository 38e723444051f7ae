// Stand-in for the platform class oracle.webcenter.core.lifecycle.CoreLifecycleContext.
package oracle.webcenter.core.lifecycle;

import oracle.mds.core.MDSSession;

/** One export or import: where from, where to and with which options. */
public class CoreLifecycleContext {

    private static final ThreadLocal<CoreLifecycleContext> sLifecycleContext = new ThreadLocal<CoreLifecycleContext>();

    private final MDSSession mSourceSession;
    private final MDSSession mTargetSession;
    private final CoreLifecycleOptions mLifecycleOptions;

    public CoreLifecycleContext(MDSSession sourceSession, MDSSession targetSession, CoreLifecycleOptions options) {
        mSourceSession = sourceSession;
        mTargetSession = targetSession;
        mLifecycleOptions = options;
    }

    public static void setLifecycleContext(CoreLifecycleContext context) {
        sLifecycleContext.set(context);
    }

    public static CoreLifecycleContext getLifecycleContext() {
        return sLifecycleContext.get();
    }

    public MDSSession getSourceSession() {
        return mSourceSession;
    }

    public MDSSession getTargetSession() {
        return mTargetSession;
    }

    public CoreLifecycleOptions getLifecycleOptions() {
        return mLifecycleOptions;
    }
}
