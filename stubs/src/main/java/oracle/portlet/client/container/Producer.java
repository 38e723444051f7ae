// Stand-in for the platform interface oracle.portlet.client.container.Producer.
package oracle.portlet.client.container;

/** A producer of portlets. */
public interface Producer {
}
