// Stand-in for the platform class oracle.portlet.client.container.ConnectionBasedProducer.
package oracle.portlet.client.container;

/** A producer reached through a named connection. */
public class ConnectionBasedProducer implements Producer {

    private final String mConnectionId;

    ConnectionBasedProducer(String connectionId) {
        mConnectionId = connectionId;
    }

    public String getProducerConnectionId() {
        return mConnectionId;
    }
}
