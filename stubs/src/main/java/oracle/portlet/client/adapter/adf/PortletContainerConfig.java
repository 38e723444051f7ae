// Stand-in for the platform's portlet container configuration, as ADFAdapter hands it out.
package oracle.portlet.client.adapter.adf;

import java.util.Locale;

public class PortletContainerConfig {

    private final Locale[] mSupportedLocales = { Locale.getDefault() };

    public Locale[] getSupportedLocales() {
        return mSupportedLocales;
    }
}
