// Stand-in for the platform class oracle.portlet.client.adapter.simple.SimpleAdapter.
package oracle.portlet.client.adapter.simple;

import java.util.Locale;

import javax.naming.Context;

import oracle.mds.core.MDSSession;
import oracle.portlet.client.container.PortletContainer;
import oracle.portlet.client.container.PortletException;
import oracle.portlet.client.containerimpl.LocalPolicy;

/** Sets up a portlet container over a metadata session and a connections context. */
public class SimpleAdapter {

    private LocalPolicy mPolicy;
    private MDSSession mSession;
    private Context mConnectionsContext;
    private Locale[] mSupportedLocales;
    private PortletContainer mContainer;

    public void setPolicy(LocalPolicy policy) {
        mPolicy = policy;
    }

    public void setMDSPersistence(MDSSession session) {
        mSession = session;
    }

    public void setConnectionsContext(Context connectionsContext) {
        mConnectionsContext = connectionsContext;
    }

    public void setSupportedLocales(Locale[] supportedLocales) {
        mSupportedLocales = supportedLocales;
    }

    public void init() {
        mContainer = new PortletContainer(mSession, mConnectionsContext);
    }

    public PortletContainer getPortletContainer() {
        return mContainer;
    }

    public void commit() {
        mContainer.commit();
    }

    public void rollback() throws PortletException {
        mContainer.rollback();
    }

    public void destroy() throws PortletException {
        mContainer = null;
    }
}
