// Stand-in for the platform class oracle.mds.config.MDSConfig.
package oracle.mds.config;

public class MDSConfig {

    private final PConfig mPConfig;

    public MDSConfig(PConfig pConfig) {
        mPConfig = pConfig;
    }

    public PConfig getPConfig() {
        return mPConfig;
    }
}
