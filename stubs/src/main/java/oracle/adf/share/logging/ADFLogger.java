// Stand-in for the platform class oracle.adf.share.logging.ADFLogger.
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ADFLogger extends Logger {

    protected ADFLogger(String name) {
        super(name, null);
    }

    /** Makes a logger named after the class and registers it, so handlers and levels apply. */
    public static ADFLogger createADFLogger(Class<?> cls) {
        ADFLogger logger = new ADFLogger(cls.getName());
        LogManager.getLogManager().addLogger(logger);
        return logger;
    }

    public void finest(String cls, String method, String msg) {
        logp(Level.FINEST, cls, method, msg);
    }

    public void finest(String cls, String method, String msg, Object param) {
        logp(Level.FINEST, cls, method, msg, param);
    }

    public void finer(String cls, String method, String msg) {
        logp(Level.FINER, cls, method, msg);
    }

    public void fine(String cls, String method, String msg) {
        logp(Level.FINE, cls, method, msg);
    }

    public void fine(String cls, String method, String msg, Throwable t) {
        logp(Level.FINE, cls, method, msg, t);
    }

    public void info(String cls, String method, String msg) {
        logp(Level.INFO, cls, method, msg);
    }

    public void warning(String cls, String method, String msg, Throwable t) {
        logp(Level.WARNING, cls, method, msg, t);
    }

    public void warning(Throwable t) {
        log(Level.WARNING, String.valueOf(t), t);
    }

    public boolean isFiner() {
        return isLoggable(Level.FINER);
    }
}
