/*
 * Stand-in for Adobe AIR's native extension API (the AIR runtime cannot be had): a function the
 * runtime calls with the script's arguments.
 */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
