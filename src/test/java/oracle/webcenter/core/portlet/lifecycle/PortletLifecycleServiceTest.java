/*
 * Tests the service's export and import over in-memory sessions, with only the "weather"
 * connection bound. application() builds one fixture covering each case a portlet can be in, and
 * each test compares the exact set of paths the target ends with. Every test also checks that no
 * transfer listener is left on the thread afterwards, failures included. The static helpers are
 * shared with the export-set test.
 */
package oracle.webcenter.core.portlet.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import oracle.adf.share.ADFContext;
import oracle.adf.share.jndi.AdfInitialContext;
import oracle.mds.config.MDSConfig;
import oracle.mds.config.NamespaceConfig;
import oracle.mds.config.PConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.naming.PackageName;
import oracle.mds.persistence.MetadataStore;
import oracle.portlet.client.persistenceimpl.mds.MDSTransferListener;
import oracle.webcenter.core.lifecycle.CoreLifecycleContext;
import oracle.webcenter.core.lifecycle.CoreLifecycleOptions;
import oracle.webcenter.core.lifecycle.LifecycleException;
import oracle.webcenter.core.lifecycle.LifecycleService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortletLifecycleServiceTest {

    static final String ADF = "/oracle/adf/portlet/app/";
    static final String WC = "/oracle/webcenter/portlet/app/";
    /**
     * Customization-layer prefixes put in front of a document's own path, as in SITE + ADF +
     * "Forecast.xml".
     */
    static final String SITE = "/mdssys/cust/site/site";
    static final String USER = "/mdssys/cust/user/alice";

    private final LifecycleService service = new PortletServiceFactoryImpl().getService();

    /** A session over one store that serves the given namespaces. */
    static MDSSession session(String... namespaces) throws Exception {
        // All namespaces share one store, yet each path still resolves through the first namespace
        // that includes its package; a path under none of them makes reads, writes and listings
        // throw IllegalArgumentException.
        MetadataStore store = new MetadataStore();
        NamespaceConfig[] configs = new NamespaceConfig[namespaces.length];
        for (int i = 0; i < namespaces.length; i++) {
            configs[i] = new NamespaceConfig(PackageName.createPackageName(namespaces[i]), store);
        }
        return new MDSInstance(new MDSConfig(new PConfig(configs))).createSession();
    }

    /**
     * Ids are document paths without ".xml"; a null producerId leaves the producer line out
     * altogether, giving a portlet with no producer.
     */
    static void portlet(MDSSession session, String id, String producerId, boolean offered) {
        session.write(id + ".xml", "type=portlet\noffered=" + offered + (producerId == null ? "" : "\nproducer=" + producerId));
    }

    static void producer(MDSSession session, String id, String connection) {
        session.write(id + ".xml", "type=producer\nconnection=" + connection);
    }

    @BeforeEach
    void bindConnections() throws Exception {
        // Bound without reload(): the service must reload to see them.
        AdfInitialContext connections = new AdfInitialContext();
        // Only weather is bound; news, used by the News producer, never is.
        connections.bind("weather", "http://localhost/weather");
        ADFContext.getCurrent().setConnectionsContext(connections);
    }

    @AfterEach
    void unbind() {
        ADFContext.getCurrent().removeAsCurrent();
    }

    /**
     * The export tests expect only Forecast and Radar, whose producer Weather has a bound
     * connection. Headlines drops out because news is unbound, Offered because it is offered,
     * Orphan for lacking a producer and Dangling because its producer document does not exist.
     * Producer documents and the Headlines customization are not exported either.
     */
    private MDSSession application() throws Exception {
        MDSSession application = session("/");
        producer(application, ADF + "Weather", "weather");
        producer(application, ADF + "News", "news");
        portlet(application, ADF + "Forecast", ADF + "Weather", false);
        portlet(application, WC + "Radar", ADF + "Weather", false);
        portlet(application, ADF + "Headlines", ADF + "News", false);
        portlet(application, ADF + "Offered", ADF + "Weather", true);
        portlet(application, ADF + "Orphan", null, false);
        portlet(application, ADF + "Dangling", ADF + "Deleted", false);
        application.write(SITE + ADF + "Forecast.xml", "title=Forecast");
        application.write(USER + ADF + "Forecast.xml", "title=Mine");
        application.write(SITE + ADF + "Headlines.xml", "title=Headlines");
        return application;
    }

    /**
     * The target maps "/", so everything the export writes can be listed from "/".
     */
    private MDSSession export(MDSSession source, boolean includePersonalizations) throws Exception {
        CoreLifecycleOptions options = new CoreLifecycleOptions();
        options.setIncludeMetadataPersonalizations(includePersonalizations);
        MDSSession target = session("/");
        service.doServiceExport(new CoreLifecycleContext(source, target, options));
        assertNull(MDSTransferListener.getThreadListener());
        return target;
    }

    /**
     * Compared with list()'s result by set equality, so the order of the arguments does not
     * matter.
     */
    private static TreeSet<String> paths(String... paths) {
        return new TreeSet<String>(Arrays.asList(paths));
    }

    @Test
    void exportsConnectedPortletsWithTheirCustomizations() throws Exception {
        assertEquals(paths(ADF + "Forecast.xml", WC + "Radar.xml", SITE + ADF + "Forecast.xml", USER + ADF + "Forecast.xml"),
                export(application(), true).list("/"));
    }

    @Test
    void exportLeavesPersonalizationsOutUnlessIncluded() throws Exception {
        assertEquals(paths(ADF + "Forecast.xml", WC + "Radar.xml", SITE + ADF + "Forecast.xml"),
                export(application(), false).list("/"));
    }

    @Test
    void exportSkipsTheWebCenterNamespaceWhenItIsUnmapped() throws Exception {
        // Neither "/" nor the WebCenter package is mapped, so listing under WC would throw; the
        // test expects the export to skip that namespace instead of failing.
        MDSSession application = session("/oracle/adf", "/mdssys");
        producer(application, ADF + "Weather", "weather");
        portlet(application, ADF + "Forecast", ADF + "Weather", false);
        assertEquals(paths(ADF + "Forecast.xml"), export(application, true).list("/"));
    }

    @Test
    void importsEverythingButTheLifecycleDataWithPersonalizations() throws Exception {
        MDSSession source = export(application(), true);
        // Lifecycle data written into the export itself; the expected import result leaves it out.
        source.write("/oracle/webcenter/lifecycle/importexport/data.xml", "data");
        // Options stay at their defaults, yet the test expects the user-layer document imported
        // and personalizations switched on in these options afterwards.
        CoreLifecycleOptions options = new CoreLifecycleOptions();
        CoreLifecycleContext context = new CoreLifecycleContext(source, session("/"), options);
        service.doServiceImport(context);
        assertEquals(paths(ADF + "Forecast.xml", WC + "Radar.xml", SITE + ADF + "Forecast.xml", USER + ADF + "Forecast.xml"),
                context.getTargetSession().list("/"));
        assertTrue(options.includeMetadataPersonalizations());
        // The test expects the context it passed to remain the thread's current lifecycle context.
        assertSame(context, CoreLifecycleContext.getLifecycleContext());
        assertNull(MDSTransferListener.getThreadListener());
    }

    @Test
    void failuresReachTheCallerAsLifecycleExceptions() throws Exception {
        CoreLifecycleOptions options = new CoreLifecycleOptions();
        // Maps only "/other", so every /oracle path read or written through it throws
        // IllegalArgumentException; both directions are expected to surface that as
        // LifecycleException and still clear the thread's listener.
        MDSSession unmapped = session("/other");
        assertThrows(LifecycleException.class,
                () -> service.doServiceExport(new CoreLifecycleContext(unmapped, session("/"), options)));
        assertNull(MDSTransferListener.getThreadListener());
        assertThrows(LifecycleException.class,
                () -> service.doServiceImport(new CoreLifecycleContext(application(), unmapped, options)));
        assertNull(MDSTransferListener.getThreadListener());
    }
}
