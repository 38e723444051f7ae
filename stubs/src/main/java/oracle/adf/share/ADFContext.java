// Stand-in for the platform class oracle.adf.share.ADFContext.
package oracle.adf.share;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

import oracle.mds.core.MDSSession;

/** The context of the current thread: its application scope, connections and metadata session. */
public class ADFContext {

    private static final ThreadLocal<ADFContext> sCurrent = new ThreadLocal<ADFContext>();

    private final Map<String, Object> mApplicationScope = new HashMap<String, Object>();
    private Context mConnectionsContext;
    private MDSSession mMDSSession;

    /** The context bound to this thread; an empty one is bound when there is none. */
    public static ADFContext getCurrent() {
        if (sCurrent.get() == null) {
            new ADFContext().setAsCurrent();
        }
        return sCurrent.get();
    }

    protected static ADFContext getBound() {
        return sCurrent.get();
    }

    protected void setAsCurrent() {
        sCurrent.set(this);
    }

    public void removeAsCurrent() {
        sCurrent.remove();
    }

    public Map<String, Object> getApplicationScope() {
        return mApplicationScope;
    }

    public Context getConnectionsContext() {
        return mConnectionsContext;
    }

    public void setConnectionsContext(Context connectionsContext) {
        mConnectionsContext = connectionsContext;
    }

    public Object getMDSSessionAsObject() {
        return mMDSSession;
    }

    public void setMDSSession(MDSSession session) {
        mMDSSession = session;
    }

    public Object getMDSInstanceAsObject() {
        return mMDSSession == null ? null : mMDSSession.getMDSInstance();
    }
}
