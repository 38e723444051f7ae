// Stand-in for the platform class oracle.portlet.client.persistence.PersistenceNotFoundException.
package oracle.portlet.client.persistence;

import oracle.portlet.client.container.PortletException;

/** The document asked for is not there. */
public class PersistenceNotFoundException extends PortletException {

    public PersistenceNotFoundException(String message) {
        super(message);
    }
}
