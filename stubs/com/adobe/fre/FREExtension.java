/*
 * Stand-in for Adobe AIR's native extension API (the AIR runtime cannot be had): the entry the
 * runtime initializes and asks for contexts.
 */
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String contextType);

    void dispose();

    void initialize();
}
