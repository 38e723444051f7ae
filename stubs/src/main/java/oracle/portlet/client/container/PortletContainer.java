// Stand-in for the platform class oracle.portlet.client.container.PortletContainer.
package oracle.portlet.client.container;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.NamingException;

import oracle.mds.core.MDSSession;
import oracle.portlet.client.persistence.PersistenceNotFoundException;
import oracle.portlet.client.persistenceimpl.mds.MDSPersistenceContext;

/**
 * Portlets and producers kept as properties documents in a metadata session. Writes wait for
 * commit(); a null text stands for a delete.
 */
public class PortletContainer {

    private final MDSSession mSession;
    private final Context mConnectionsContext;
    private final Map<String, String> mPendingWrites = new LinkedHashMap<String, String>();

    public PortletContainer(MDSSession session, Context connectionsContext) {
        mSession = session;
        mConnectionsContext = connectionsContext;
    }

    public Collection<Portlet> getPortletsByIdPath(String path) throws PortletException {
        List<Portlet> portlets = new ArrayList<Portlet>();
        for (String mdsPath : mSession.list(path)) {
            Properties document = load(mdsPath);
            if (mdsPath.endsWith(".xml") && "portlet".equals(document.getProperty("type"))) {
                portlets.add(new Portlet(this, mdsPath.substring(0, mdsPath.length() - 4), document));
            }
        }
        return portlets;
    }

    /** Imports the producers of the export set that src holds at exportID; failures go to failuresID. */
    public Collection<ProducerImportResult> importData(PortletContainer src, String exportID, boolean ignoreDups,
            boolean onlyInstances, String failuresID) throws PortletException {
        Properties exportSet = src.load(exportID);
        if (exportSet == null) {
            throw new PersistenceNotFoundException(exportID);
        }
        Properties failures = load(failuresID);
        return importProducers(exportSet, ignoreDups, failuresID, failures == null ? new Properties() : failures);
    }

    /** Imports the producers of the failures document again, keeping only those that fail again. */
    public Collection<ProducerImportResult> retryProducerImportFailures(boolean ignoreDups, String failuresID) {
        Properties failures = load(failuresID);
        if (failures == null) {
            return Collections.emptyList();
        }
        return importProducers(failures, ignoreDups, failuresID, new Properties());
    }

    public void deleteExport(String exportID) throws PersistenceNotFoundException {
        if (load(exportID) == null) {
            throw new PersistenceNotFoundException(exportID);
        }
        mPendingWrites.put(exportID, null);
    }

    public void commit() {
        for (Map.Entry<String, String> write : mPendingWrites.entrySet()) {
            if (write.getValue() == null) {
                mSession.delete(write.getKey());
            } else {
                mSession.write(write.getKey(), write.getValue());
            }
        }
        mPendingWrites.clear();
    }

    public void rollback() {
        mPendingWrites.clear();
    }

    /** The document at the MDS path, or null when there is none. */
    Properties load(String mdsPath) {
        String text = mSession.read(mdsPath);
        if (text == null) {
            return null;
        }
        Properties document = new Properties();
        try {
            document.load(new StringReader(text));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return document;
    }

    /** Each entry of producers is producer id=connection name. */
    private Collection<ProducerImportResult> importProducers(Properties producers, boolean ignoreDups,
            String failuresID, Properties failures) {
        List<ProducerImportResult> results = new ArrayList<ProducerImportResult>();
        for (String producerId : new TreeSet<String>(producers.stringPropertyNames())) {
            String connection = producers.getProperty(producerId);
            String mdsId = MDSPersistenceContext.toMDSId(producerId);
            if (ignoreDups && load(mdsId) != null) {
                continue;
            }
            try {
                mConnectionsContext.lookup(connection);
                Properties producer = new Properties();
                producer.setProperty("type", "producer");
                producer.setProperty("connection", connection);
                mPendingWrites.put(mdsId, text(producer));
                results.add(new ProducerImportResult(producerId, null));
            } catch (NamingException e) {
                failures.setProperty(producerId, connection);
                results.add(new ProducerImportResult(producerId, e));
            }
        }
        mPendingWrites.put(failuresID, failures.isEmpty() ? null : text(failures));
        return results;
    }

    private static String text(Properties document) {
        StringWriter writer = new StringWriter();
        try {
            document.store(writer, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }
}
