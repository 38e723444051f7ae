// Stand-in for the platform class oracle.portlet.client.container.PortletException.
package oracle.portlet.client.container;

public class PortletException extends Exception {

    public PortletException(String message) {
        super(message);
    }
}
