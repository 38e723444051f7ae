// Stand-in for the platform class oracle.portlet.client.adapter.adf.ADFMDSTransferListener.
package oracle.portlet.client.adapter.adf;

import oracle.portlet.client.persistenceimpl.mds.MDSTransferListener;

/** Leaves personalization documents (customization layer user) out unless they are included. */
public class ADFMDSTransferListener extends MDSTransferListener {

    private final boolean mIncludePersonalizations;

    public ADFMDSTransferListener(boolean includePersonalizations) {
        mIncludePersonalizations = includePersonalizations;
    }

    @Override
    public boolean includes(String path) {
        return mIncludePersonalizations || !path.startsWith("/mdssys/cust/user/");
    }

    /** The producer export sets; getSearchImportFailuresIDs() pairs each with its failures by index. */
    public static String[] getSearchExportIDs() {
        return new String[] { "/oracle/adf/portlet/export/producers.xml" };
    }

    public static String[] getSearchImportFailuresIDs() {
        return new String[] { "/oracle/adf/portlet/export/failures.xml" };
    }
}
