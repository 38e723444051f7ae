// Stand-in for the platform class oracle.webcenter.core.lifecycle.LifecycleServiceFactory.
package oracle.webcenter.core.lifecycle;

public abstract class LifecycleServiceFactory {

    public abstract LifecycleService getService();
}
