// Stand-in for the platform class oracle.webcenter.core.lifecycle.LifecycleException.
package oracle.webcenter.core.lifecycle;

public class LifecycleException extends Exception {

    public LifecycleException(Throwable cause) {
        super(cause);
    }
}
