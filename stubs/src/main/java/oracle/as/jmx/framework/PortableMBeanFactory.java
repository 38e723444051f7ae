// Stand-in for the platform class oracle.as.jmx.framework.PortableMBeanFactory.
package oracle.as.jmx.framework;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;
import javax.servlet.ServletContext;

/** Hands out the JVM's platform MBean server, the "standardmbeans" provider. */
public class PortableMBeanFactory {

    public MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    public <T> Object createMBean(T impl, Class<T> mxbeanInterface) throws NotCompliantMBeanException {
        return new StandardMBean(impl, mxbeanInterface, true);
    }

    /** The platform MBean server needs no set-up for an application. */
    public static void initializeApplicationContext(ServletContext servletContext) {
    }
}
