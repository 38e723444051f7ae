// Stand-in for the platform class oracle.portlet.client.adapter.adf.ADFAdapter.
package oracle.portlet.client.adapter.adf;

public class ADFAdapter {

    private static final PortletContainerConfig sConfig = new PortletContainerConfig();

    public static PortletContainerConfig getPortletContainerConfig() {
        return sConfig;
    }
}
