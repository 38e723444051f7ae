/*
 * Tests doImportExportSet against the session and connections held by the thread's ADF context,
 * with only "maps" bound and "/" mapped, while the service's log records down to FINER are
 * captured in a buffer. The tests check four cases: producers that can be connected are registered
 * and existing ones are left alone; unresolved ones are recorded in a failures document and
 * retried later; nothing happens with no export set; a failure part-way rolls everything back.
 */
package oracle.webcenter.core.portlet.lifecycle;

import static oracle.webcenter.core.portlet.lifecycle.PortletLifecycleServiceTest.ADF;
import static oracle.webcenter.core.portlet.lifecycle.PortletLifecycleServiceTest.producer;
import static oracle.webcenter.core.portlet.lifecycle.PortletLifecycleServiceTest.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import oracle.adf.share.ADFContext;
import oracle.adf.share.jndi.AdfInitialContext;
import oracle.mds.core.MDSSession;
import oracle.webcenter.core.lifecycle.LifecycleException;
import oracle.webcenter.core.lifecycle.LifecycleService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortletImportExportSetTest {

    /**
     * The same paths that ADFMDSTransferListener.getSearchExportIDs and getSearchImportFailuresIDs
     * return.
     */
    private static final String EXPORT = "/oracle/adf/portlet/export/producers.xml";
    private static final String FAILURES = "/oracle/adf/portlet/export/failures.xml";

    private final LifecycleService service = new PortletServiceFactoryImpl().getService();
    private final Logger logger = Logger.getLogger(PortletLifecycleService.class.getName());
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
    private AdfInitialContext connections;
    private MDSSession application;

    @BeforeEach
    void bindApplication() throws Exception {
        logger.setLevel(Level.FINER);
        // A StreamHandler starts at INFO, so without lowering it as well the FINER failure message
        // would never reach the buffer.
        handler.setLevel(Level.FINER);
        logger.addHandler(handler);
        connections = new AdfInitialContext();
        connections.bind("maps", "http://localhost/maps");
        application = session("/");
        ADFContext.getCurrent().setConnectionsContext(connections);
        ADFContext.getCurrent().setMDSSession(application);
    }

    @AfterEach
    void unbind() {
        logger.removeHandler(handler);
        // A null level makes the logger inherit its parent's level again, so FINER does not carry
        // over into other tests.
        logger.setLevel(null);
        ADFContext.getCurrent().removeAsCurrent();
    }

    /**
     * Parses a stored document as properties; a missing document reads as null and the
     * StringReader constructor then throws, so call it only for documents that exist.
     */
    private static Properties document(MDSSession session, String path) throws Exception {
        Properties document = new Properties();
        document.load(new StringReader(session.read(path)));
        return document;
    }

    @Test
    void registersConnectedProducersAndRecordsTheRest() throws Exception {
        // Known already exists with connection "old" while the export set maps it to "maps"; the
        // test expects the existing producer to stay unchanged.
        producer(application, ADF + "Known", "old");
        application.write(EXPORT, ADF + "Maps=maps\n" + ADF + "Stocks=stocks\n" + ADF + "Known=maps\n");
        service.doImportExportSet();
        assertEquals("maps", document(application, ADF + "Maps.xml").getProperty("connection"));
        assertEquals("old", document(application, ADF + "Known.xml").getProperty("connection"));
        assertNull(application.read(ADF + "Stocks.xml"));
        assertNull(application.read(EXPORT));
        assertEquals("stocks", document(application, FAILURES).getProperty(ADF + "Stocks"));
        // StreamHandler buffers its output until flushed.
        handler.flush();
        assertTrue(log.toString().contains("FINER: Failed to import export for producer " + ADF + "Stocks"));

        // The export set is gone by now, so the second run can only learn of Stocks from the
        // failures document; once "stocks" resolves, Stocks is registered and the failures
        // document removed.
        connections.bind("stocks", "http://localhost/stocks");
        service.doImportExportSet();
        assertEquals("stocks", document(application, ADF + "Stocks.xml").getProperty("connection"));
        assertNull(application.read(FAILURES));
    }

    @Test
    void changesNothingWithNoExportSetPending() throws Exception {
        service.doImportExportSet();
        assertTrue(application.list("/").isEmpty());
    }

    @Test
    void rollsBackAndFailsOnAnErrorPartWay() throws Exception {
        // Only "/oracle" is mapped, so the second entry's producer path has no store and writing
        // it throws; the first entry's connection does resolve, yet the test expects its document
        // undone and the export set kept.
        application = session("/oracle");
        ADFContext.getCurrent().setMDSSession(application);
        application.write(EXPORT, ADF + "Maps=maps\n/unmapped/Stocks=maps\n");
        assertThrows(LifecycleException.class, () -> service.doImportExportSet());
        assertNull(application.read(ADF + "Maps.xml"));
        assertNotNull(application.read(EXPORT));
    }
}
