// Stand-in for the platform class oracle.portlet.client.persistenceimpl.mds.MDSTransferListener.
package oracle.portlet.client.persistenceimpl.mds;

/** Asked by a metadata transfer, per document, whether to take it; one listener per thread. */
public class MDSTransferListener {

    private static final ThreadLocal<MDSTransferListener> sThreadListener = new ThreadLocal<MDSTransferListener>();

    public static MDSTransferListener getThreadListener() {
        return sThreadListener.get();
    }

    public static void setThreadListener(MDSTransferListener listener) {
        sThreadListener.set(listener);
    }

    public static void removeThreadListener() {
        sThreadListener.remove();
    }

    public boolean includes(String path) {
        return true;
    }
}
