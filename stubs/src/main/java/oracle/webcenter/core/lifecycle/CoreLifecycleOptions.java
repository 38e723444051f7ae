// Stand-in for the platform class oracle.webcenter.core.lifecycle.CoreLifecycleOptions.
package oracle.webcenter.core.lifecycle;

public class CoreLifecycleOptions {

    private boolean mIncludeMetadataPersonalizations;

    public boolean includeMetadataPersonalizations() {
        return mIncludeMetadataPersonalizations;
    }

    public void setIncludeMetadataPersonalizations(boolean includeMetadataPersonalizations) {
        mIncludeMetadataPersonalizations = includeMetadataPersonalizations;
    }
}
