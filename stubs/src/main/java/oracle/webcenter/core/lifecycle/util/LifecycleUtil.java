// Stand-in for the platform class oracle.webcenter.core.lifecycle.util.LifecycleUtil.
package oracle.webcenter.core.lifecycle.util;

public class LifecycleUtil {

    /** The path of a managed object: ("oracle.adf.portlet", null, "") gives "/oracle/adf/portlet/". */
    public static String constructMOName(String serviceId, String scope, String name) {
        return "/" + serviceId.replace('.', '/') + (scope == null ? "" : "/" + scope) + "/" + name;
    }
}
