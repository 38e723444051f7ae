// Stand-in for the platform class oracle.portlet.client.mbean.ProducerMXBeanImpl.
package oracle.portlet.client.mbean;

import javax.management.MBeanServer;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.mds.core.MDSInstance;

public class ProducerMXBeanImpl implements ProducerMXBean {

    private final MDSInstance mInstance;

    public ProducerMXBeanImpl(MDSInstance instance, Object parent, MBeanServer server, PortableMBeanFactory factory) {
        mInstance = instance;
    }
}
