/*
 * Registers a producer management MBean with the JMX server when the web application starts, and
 * unregisters it when the application stops. Each lifecycle callback binds an ADF context to the
 * current thread, does the JMX work, logs any failure as a warning instead of propagating it, and
 * then detaches the context in a finally block. Registration and deregistration each rebuild the
 * MBean's ObjectName from the application name and optional version, so they share no state. The
 * constructor fixes the JMX provider system property before any factory is created.
 */
package oracle.webcenter.portlet.listener;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.adf.share.ADFContext;
import oracle.adf.share.http.ServletADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.mds.core.MDSInstance;
import oracle.portlet.client.mbean.ProducerMXBean;
import oracle.portlet.client.mbean.ProducerMXBeanImpl;
import oracle.webcenter.framework.service.CoreUtility;

public class PortletServletContextListener implements ServletContextListener {
    
    public static String PRODUCER_MBEAN_DOMAIN = "oracle.webcenter.portlet";
    /**
     * The %APP_NAME% token appears twice, and String.replace substitutes every occurrence, so for
     * an application named "shop" both the Application and ApplicationName keys become shop.
     */
    public static String PRODUCER_NAME_PATTERN = "name=ProducerManager,type=ProducerManager,Application=%APP_NAME%,ApplicationName=%APP_NAME%";
    public static String PRODUCER_APP_NAME_TOKEN = "%APP_NAME%";
    /**
     * Appended only when a version is known; for example, version 2 adds ",ApplicationVersion=2"
     * after the pattern.
     */
    public static String PRODUCER_MBEAN_VERSION = ",ApplicationVersion=";
    /**
     * Key under which the registered ObjectName is published in both the ADF application scope and
     * the servlet context.
     */
    public static String PRODUCER_MBEAN_OBJECT_NAME_KEY = "oracle.webcenter.portlet.ProducerMBeanObjetName";    

    private static final String CLASS_NAME = PortletServletContextListener.class.getName();
    private static ADFLogger sLogger = ADFLogger.createADFLogger(PortletServletContextListener.class);

    /** Creates a new instance of PortletServletContextListener */
    public PortletServletContextListener() {
        // Runs at construction, so the provider property is set before either lifecycle callback
        // builds a PortableMBeanFactory.
        setJMXProperties();
    }

    public void contextInitialized(final ServletContextEvent sce) {
        final String METHOD_NAME = "contextInitialized";
        sLogger.entering(CLASS_NAME, METHOD_NAME, sce);
        try {
            //Init ADF context
            ServletADFContext.initThreadContextIfNeeded(sce.getServletContext());
            try {
                createAndRegisterMBeans(sce.getServletContext());
            } catch(Exception e) {
                // Any failure, including a RuntimeException from a malformed ObjectName, is only
                // logged, so deployment continues without the MBean.
                sLogger.warning(CLASS_NAME, METHOD_NAME, "MBean registration problem", e);
            }
        } finally {
            //Finally cleanup
            ADFContext.getCurrent().removeAsCurrent();  
        }
        sLogger.exiting(CLASS_NAME, METHOD_NAME);
    }

    public void contextDestroyed(final ServletContextEvent sce) {
        final String METHOD_NAME = "contextDestroyed";
        sLogger.entering(CLASS_NAME, METHOD_NAME, sce);
        try {
            //Init ADF context
            ServletADFContext.initThreadContextIfNeeded(sce.getServletContext());
            try {
                // Any exception from unregistering, for example when no MBean is registered under
                // the rebuilt name, is logged here and does not stop the shutdown.
                deregisterMBeans(sce.getServletContext());
            } catch(Exception e) {
                sLogger.warning(CLASS_NAME, METHOD_NAME, "MBean deregistration problem", e);
            }
        } finally {
            //Finally cleanup
            ADFContext.getCurrent().removeAsCurrent();  
        }
        sLogger.exiting(CLASS_NAME, METHOD_NAME);
    }    
    

    private void setJMXProperties() {
        final String METHOD_NAME = "setJMXProperties";
        sLogger.entering(CLASS_NAME, METHOD_NAME);
        String jmxProvider = System.getProperty("oracle.as.jmx.framework.spi");
        if (jmxProvider == null) {
            // The default applies only when the property is unset, so a value given on the JVM
            // command line wins.
            System.setProperty("oracle.as.jmx.framework.spi", "oracle.as.jmx.framework.standardmbeans");
        }
        sLogger.exiting(CLASS_NAME, METHOD_NAME, new String[]{System.getProperty("oracle.as.jmx.framework.spi")});
    } 

    /**
     * Builds a fresh factory on each call and returns that factory's server.
     */
    MBeanServer getMBeanServer() throws Exception {
        final String METHOD_NAME = "getMBeanServer";
        sLogger.entering(CLASS_NAME, METHOD_NAME);
        MBeanServer retVal = getPortableMBeanFactory().getMBeanServer();
        sLogger.exiting(CLASS_NAME, METHOD_NAME);
        return retVal;
    }

    private PortableMBeanFactory getPortableMBeanFactory() throws Exception {
        final String METHOD_NAME = "getPortableMBeanFactory";
        sLogger.entering(CLASS_NAME, METHOD_NAME);
        PortableMBeanFactory retVal = new PortableMBeanFactory();
        sLogger.exiting(CLASS_NAME, METHOD_NAME);
        return retVal;
    }   

    private void createAndRegisterMBeans(final ServletContext servletContext) throws Exception {
        final String METHOD_NAME = "createAndRegisterMBeans";
        sLogger.entering(CLASS_NAME, METHOD_NAME);
        MBeanServer server = getMBeanServer();
        PortableMBeanFactory factory = getPortableMBeanFactory();
        PortableMBeanFactory.initializeApplicationContext(servletContext);
        // The producer receives the same server and factory that register it below, plus the MDS
        // instance of the ADF context bound in contextInitialized.
        ProducerMXBeanImpl producer = new ProducerMXBeanImpl((MDSInstance)ADFContext.getCurrent().getMDSInstanceAsObject(), null, server, factory);
        Object producerMBean = factory.createMBean(producer, ProducerMXBean.class);
        try {
            ADFContext adfContext = ADFContext.getCurrent();
            ObjectName mbeanName = getProducerMBeanObjectName(servletContext);
            // A second registration under the same name and version lands in the
            // InstanceAlreadyExistsException branch, which only logs and skips publishing the
            // name.
            server.registerMBean(producerMBean, mbeanName);
            // Add objectName to the ADFContext application scope and the servlet context
            if ((adfContext != null) && (mbeanName!=null)) {
                sLogger.finer(CLASS_NAME, METHOD_NAME, "Adding exportManagers OjectName to ADFContexts application scope");
                // The guard stops a null ObjectName from being stored in either scope.
                adfContext.getApplicationScope().put(PRODUCER_MBEAN_OBJECT_NAME_KEY,mbeanName);
                servletContext.setAttribute(PRODUCER_MBEAN_OBJECT_NAME_KEY,mbeanName);
            }
        } catch (InstanceAlreadyExistsException e) {
            sLogger.info(CLASS_NAME, METHOD_NAME, "MBean already registered");
        }
        sLogger.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    private void deregisterMBeans(final ServletContext servletContext) throws Exception {
        final String METHOD_NAME = "deregisterMBeans";
        sLogger.entering(CLASS_NAME, METHOD_NAME);
        MBeanServer server = getMBeanServer();
        // The name is rebuilt from the application name and version rather than read back from the
        // servlet context attribute, so both must still match the values used at registration.
        server.unregisterMBean(getProducerMBeanObjectName(servletContext));
        sLogger.exiting(CLASS_NAME, METHOD_NAME);
    }    

    ObjectName getProducerMBeanObjectName(final ServletContext context) {
        final String METHOD_NAME = "getProducerMBeanObjectName";
        sLogger.entering(CLASS_NAME, METHOD_NAME);
        ObjectName retVal = null;
        try {
            String appName = getApplicationName();
            String appVersion = getApplicationVersion();            
            // A null or empty application name leaves retVal null, and that null is handed on to
            // the JMX calls.
            if ((appName != null) && (appName.length() > 0 )) {
                // we have an application name so build the MBean OjectName
                String beanName = PRODUCER_MBEAN_DOMAIN + ":" + 
                                  PRODUCER_NAME_PATTERN.replace(PRODUCER_APP_NAME_TOKEN, appName);

                if (appVersion != null) {
                    beanName += PRODUCER_MBEAN_VERSION + appVersion;
                }
                // An application name or version containing a character such as a comma or colon
                // makes the ObjectName unparsable; the exception is rethrown unchecked and then
                // logged by the lifecycle callback.
                retVal = new ObjectName(beanName);
            } else {
                sLogger.fine("Servlet context parameter oracle.webcenter.MBEAN_APPLICATION_NAME not specifed, "+"WebCenter Producer runtime MBean will not be registered.");
                // object name for the MBean is unknown at this time.
            }
        } catch (MalformedObjectNameException e) {
            throw new RuntimeException(e);
        }
        sLogger.exiting(CLASS_NAME, METHOD_NAME);
        return retVal;
    }
    
     private String getApplicationName() {
         // Both lookups go through CoreUtility, so the servlet context parameter is not read
         // directly here.
         return CoreUtility.getApplicationName();
     }
    
    private String getApplicationVersion() {
        return CoreUtility.getApplicationVersion();
    }
    
}
