// Stand-in for the platform class oracle.portlet.client.container.ProducerImportResult.
package oracle.portlet.client.container;

/** The outcome of importing one producer: a success, or the exception it failed with. */
public class ProducerImportResult {

    private final String mProducerId;
    private final Exception mException;

    ProducerImportResult(String producerId, Exception exception) {
        mProducerId = producerId;
        mException = exception;
    }

    public String getProducerId() {
        return mProducerId;
    }

    public boolean isSuccess() {
        return mException == null;
    }

    public Exception getException() {
        return mException;
    }
}
