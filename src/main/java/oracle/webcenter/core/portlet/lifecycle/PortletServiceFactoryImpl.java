package oracle.webcenter.core.portlet.lifecycle;

import oracle.webcenter.core.lifecycle.LifecycleService;
import oracle.webcenter.core.lifecycle.LifecycleServiceFactory;

/**
 * Lifecycle service factory for the portlet framework. Creates instances of the 
 * {@link oracle.webcenter.core.portlet.lifecycle.PortletLifecycleService}.
 * 
 */

public class PortletServiceFactoryImpl extends LifecycleServiceFactory
{
    @Override
    public LifecycleService getService()
    {
        // A new service is created on every call, so no connections override or other state is
        // shared between callers.
        PortletLifecycleService portletLifecycleService = 
                new PortletLifecycleService();
        return portletLifecycleService;
    }
    
}
