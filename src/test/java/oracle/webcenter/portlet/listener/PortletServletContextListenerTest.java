/*
 * Starts the web application in embedded Jetty and checks the portlet listener's MBean on the
 * JVM's platform MBean server. It must be registered on start under a name built from context
 * parameters, published in the servlet context and the ADF application scope, and unregistered on
 * stop. A missing version parameter only shortens the name; a missing name parameter registers
 * nothing and logs a warning, while the application still starts.
 */
package oracle.webcenter.portlet.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;

import oracle.adf.share.ADFContext;
import oracle.adf.share.http.ServletADFContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;

class PortletServletContextListenerTest {

    /**
     * The expected name without its ApplicationVersion key, which is appended when the version
     * parameter is present.
     */
    private static final String NAME = "oracle.webcenter.portlet:name=ProducerManager,type=ProducerManager,"
            + "Application=PortletApp,ApplicationName=PortletApp";

    private final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
    private WebAppContext webapp;

    /** Starts the web application on loopback, its web.xml less the context parameter named. */
    private Server start(final String removedParameter) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        webapp = new WebAppContext("src/main/webapp", "/") {
            @Override
            protected void startWebapp() throws Exception {
                // The test relies on the init parameters from web.xml being in place by now, so
                // removing one here hides it from the listeners started by super.startWebapp();
                // with null nothing is removed.
                getInitParams().remove(removedParameter);
                super.startWebapp();
            }
        };
        // Lets the test classpath win over the webapp's own loader, so ADFContext and the
        // listener's constant are the same classes the test reads; separate copies would keep
        // separate static and thread state.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        return server;
    }

    @Test
    void registersTheProducerMBeanOnStartAndRemovesItOnStop() throws Exception {
        Server server = start(null);
        ObjectName name = new ObjectName(NAME + ",ApplicationVersion=1.0");
        assertTrue(mbeanServer.isRegistered(name));
        assertEquals("oracle.as.jmx.framework.standardmbeans", System.getProperty("oracle.as.jmx.framework.spi"));
        ServletContext servletContext = webapp.getServletContext();
        assertEquals(name, servletContext.getAttribute(PortletServletContextListener.PRODUCER_MBEAN_OBJECT_NAME_KEY));
        // Binds a ServletADFContext for this servlet context to the test thread; its application
        // scope lives in a servlet context attribute, so values the listener put there are
        // visible.
        ServletADFContext.initThreadContextIfNeeded(servletContext);
        assertEquals(name, ADFContext.getCurrent().getApplicationScope()
                .get(PortletServletContextListener.PRODUCER_MBEAN_OBJECT_NAME_KEY));
        ADFContext.getCurrent().removeAsCurrent();
        server.stop();
        assertFalse(mbeanServer.isRegistered(name));
    }

    @Test
    void leavesOutAMissingVersionAndRegistersNothingWithoutAName() throws Exception {
        Server server = start("oracle.webcenter.MBEAN_APPLICATION_VERSION");
        assertTrue(mbeanServer.isRegistered(new ObjectName(NAME)));
        server.stop();

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        Logger logger = Logger.getLogger(PortletServletContextListener.class.getName());
        logger.addHandler(handler);
        try {
            server = start("oracle.webcenter.MBEAN_APPLICATION_NAME");
            assertTrue(webapp.isAvailable());
            // Queries the whole domain, so no MBean of any name may be left behind.
            assertTrue(mbeanServer.queryNames(new ObjectName("oracle.webcenter.portlet:*"), null).isEmpty());
            handler.flush();
            // SimpleFormatter writes the level and message as "LEVEL: message".
            assertTrue(log.toString().contains("WARNING: MBean registration problem"));
            server.stop();
        } finally {
            logger.removeHandler(handler);
        }
    }
}
