// Stand-in for the platform interface oracle.portlet.client.mbean.ProducerMXBean.
package oracle.portlet.client.mbean;

/** The management interface of an application's producers. */
public interface ProducerMXBean {
}
