// Stand-in for the platform class oracle.adf.share.http.ServletADFContext.
package oracle.adf.share.http;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import oracle.adf.share.ADFContext;

/** The context of one servlet context; its application scope lives as long as the servlet context. */
public class ServletADFContext extends ADFContext {

    private static final String APPLICATION_SCOPE = ServletADFContext.class.getName() + ".applicationScope";

    private final ServletContext mServletContext;

    private ServletADFContext(ServletContext servletContext) {
        mServletContext = servletContext;
    }

    public static void initThreadContextIfNeeded(ServletContext servletContext) {
        ADFContext bound = getBound();
        if (!(bound instanceof ServletADFContext)
                || ((ServletADFContext) bound).mServletContext != servletContext) {
            new ServletADFContext(servletContext).setAsCurrent();
        }
    }

    public ServletContext getServletContext() {
        return mServletContext;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getApplicationScope() {
        Map<String, Object> scope = (Map<String, Object>) mServletContext.getAttribute(APPLICATION_SCOPE);
        if (scope == null) {
            scope = new HashMap<String, Object>();
            mServletContext.setAttribute(APPLICATION_SCOPE, scope);
        }
        return scope;
    }
}
