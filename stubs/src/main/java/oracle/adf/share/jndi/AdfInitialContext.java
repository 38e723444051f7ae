// Stand-in for the platform class oracle.adf.share.jndi.AdfInitialContext.
package oracle.adf.share.jndi;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/** A connections context with no provider behind it: bound connections are seen after reload(). */
public class AdfInitialContext extends InitialContext {

    private final Map<String, Object> mBound = new HashMap<String, Object>();
    private Map<String, Object> mLoaded = new HashMap<String, Object>();

    public AdfInitialContext() throws NamingException {
        super();
    }

    @Override
    public void bind(String name, Object obj) {
        mBound.put(name, obj);
    }

    public void reload() {
        mLoaded = new HashMap<String, Object>(mBound);
    }

    @Override
    public Object lookup(String name) throws NamingException {
        if (!mLoaded.containsKey(name)) {
            throw new NameNotFoundException(name);
        }
        return mLoaded.get(name);
    }
}
