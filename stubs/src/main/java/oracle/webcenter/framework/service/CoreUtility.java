// Stand-in for the platform class oracle.webcenter.framework.service.CoreUtility.
package oracle.webcenter.framework.service;

import oracle.adf.share.ADFContext;
import oracle.adf.share.http.ServletADFContext;

/** The application's name and version, from the init parameters of the current servlet context. */
public class CoreUtility {

    public static String getApplicationName() {
        return getInitParameter("oracle.webcenter.MBEAN_APPLICATION_NAME");
    }

    public static String getApplicationVersion() {
        return getInitParameter("oracle.webcenter.MBEAN_APPLICATION_VERSION");
    }

    private static String getInitParameter(String name) {
        ADFContext context = ADFContext.getCurrent();
        return context instanceof ServletADFContext
                ? ((ServletADFContext) context).getServletContext().getInitParameter(name) : null;
    }
}
