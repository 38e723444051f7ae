// Stand-in for the platform class oracle.mds.core.MDSInstance.
package oracle.mds.core;

import oracle.mds.config.MDSConfig;

public class MDSInstance {

    private final MDSConfig mMDSConfig;

    public MDSInstance(MDSConfig mdsConfig) {
        mMDSConfig = mdsConfig;
    }

    public MDSConfig getMDSConfig() {
        return mMDSConfig;
    }

    public MDSSession createSession() {
        return new MDSSession(this);
    }
}
