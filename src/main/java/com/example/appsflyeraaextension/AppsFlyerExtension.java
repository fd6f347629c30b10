/*
 * Native extension entry point that returns a new context per request and needs no setup or
 * teardown.
 */
package com.example.appsflyeraaextension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AppsFlyerExtension implements FREExtension {


    @Override
    public FREContext createContext(String contextType) {
        // contextType is ignored; every type yields the same context class.
        return new AppsFlyerExtensionContext();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void initialize() {

    }
}
