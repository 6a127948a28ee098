/*
 * Registers a React Native native module named ActivitiesExtensionBridge that exposes no methods
 * of its own to JavaScript.
 */
package com.ralvazo.android;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class ActivitiesExtensionBridge extends ReactContextBaseJavaModule {

    public ActivitiesExtensionBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    
    @Override
    public String getName() {
        return "ActivitiesExtensionBridge";
    }
}
