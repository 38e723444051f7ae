// Stand-in for the platform class oracle.portlet.client.containerimpl.LocalPolicy.
package oracle.portlet.client.containerimpl;

/** The policy of a container that runs in this process. */
public class LocalPolicy {
}
