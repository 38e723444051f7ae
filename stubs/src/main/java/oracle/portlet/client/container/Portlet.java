// Stand-in for the platform class oracle.portlet.client.container.Portlet.
package oracle.portlet.client.container;

import java.util.Properties;

import oracle.portlet.client.persistenceimpl.mds.MDSPersistenceContext;

/** A portlet document: type=portlet, producer=producer id (may be absent), offered=true|false. */
public class Portlet {

    private final PortletContainer mContainer;
    private final String mId;
    private final Properties mDocument;

    Portlet(PortletContainer container, String id, Properties document) {
        mContainer = container;
        mId = id;
        mDocument = document;
    }

    public String getId() {
        return mId;
    }

    public boolean isOffered() {
        return Boolean.parseBoolean(mDocument.getProperty("offered"));
    }

    /** Null when the portlet names no producer; throws when the named producer is missing. */
    public Producer getProducer() throws PortletException {
        String producerId = mDocument.getProperty("producer");
        if (producerId == null) {
            return null;
        }
        Properties producer = mContainer.load(MDSPersistenceContext.toMDSId(producerId));
        if (producer == null || !"producer".equals(producer.getProperty("type"))) {
            throw new PortletException("No producer " + producerId + " for portlet " + mId);
        }
        return new ConnectionBasedProducer(producer.getProperty("connection"));
    }
}
