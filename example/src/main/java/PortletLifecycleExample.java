/*
 * Builds an in-memory application of two portlets, their producers and customizations of one
 * portlet. It then drives the portlet lifecycle service through its three operations in order:
 * export into a fresh session, import of that export into another, then processing of a producer
 * export set written into the imported session. Each stage prints the document paths it leaves.
 */
import oracle.adf.share.ADFContext;
import oracle.adf.share.jndi.AdfInitialContext;
import oracle.mds.config.MDSConfig;
import oracle.mds.config.NamespaceConfig;
import oracle.mds.config.PConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.naming.PackageName;
import oracle.mds.persistence.MetadataStore;
import oracle.webcenter.core.lifecycle.CoreLifecycleContext;
import oracle.webcenter.core.lifecycle.CoreLifecycleOptions;
import oracle.webcenter.core.lifecycle.LifecycleService;
import oracle.webcenter.core.portlet.lifecycle.PortletServiceFactoryImpl;

/**
 * Plays the export/import framework's part: exports an application's portlets, imports them into
 * another application, then imports a pending producer export set there.
 */
public class PortletLifecycleExample {

    private static final String APP = "/oracle/adf/portlet/app/";

    public static void main(String[] args) throws Exception {
        MDSSession application = newSession();
        // Only WeatherConnection is bound below, so News refers to a producer whose connection
        // cannot be looked up; the lifecycle tests expect such portlets to stay out of the export.
        portlet(application, "Weather", "WeatherProducer", "WeatherConnection");
        portlet(application, "News", "NewsProducer", "NewsConnection");
        // The same document path under the site and user customization-layer prefixes; the user
        // copy is a personalization and goes into the export only because personalizations are
        // included below.
        application.write("/mdssys/cust/site/site" + APP + "Weather.xml", "title=Weather");
        application.write("/mdssys/cust/user/alice" + APP + "Weather.xml", "title=My weather");
        AdfInitialContext connections = new AdfInitialContext();
        connections.bind("WeatherConnection", "http://localhost/weather");
        ADFContext.getCurrent().setConnectionsContext(connections);
        ADFContext.getCurrent().setMDSSession(application);

        LifecycleService service = new PortletServiceFactoryImpl().getService();
        CoreLifecycleOptions options = new CoreLifecycleOptions();
        options.setIncludeMetadataPersonalizations(true);
        MDSSession export = newSession();
        service.doServiceExport(new CoreLifecycleContext(application, export, options));
        System.out.println("Exported: " + export.list("/"));
        MDSSession imported = newSession();
        service.doServiceImport(new CoreLifecycleContext(export, imported, options));
        System.out.println("Imported: " + imported.list("/"));

        // Each line maps a producer id to a connection name; MapProducer's connection is bound and
        // StockConnection is not, so the export-set test expects MapProducer registered and
        // StockProducer recorded as a failure.
        imported.write("/oracle/adf/portlet/export/producers.xml",
                APP + "MapProducer=WeatherConnection\n" + APP + "StockProducer=StockConnection\n");
        // doImportExportSet takes no arguments and works on the thread context's session, so that
        // session must point at the imported one first.
        ADFContext.getCurrent().setMDSSession(imported);
        service.doImportExportSet();
        System.out.println("After the export set: " + imported.list(APP));
        System.out.println("Failures: " + imported.read("/oracle/adf/portlet/export/failures.xml"));
    }

    /**
     * One namespace at "/" over a new store, so each call yields separate storage that accepts any
     * absolute path.
     */
    private static MDSSession newSession() throws Exception {
        NamespaceConfig namespace = new NamespaceConfig(PackageName.createPackageName("/"), new MetadataStore());
        return new MDSInstance(new MDSConfig(new PConfig(namespace))).createSession();
    }

    private static void portlet(MDSSession session, String name, String producer, String connection) {
        session.write(APP + name + ".xml", "type=portlet\noffered=false\nproducer=" + APP + producer);
        session.write(APP + producer + ".xml", "type=producer\nconnection=" + connection);
    }
}
