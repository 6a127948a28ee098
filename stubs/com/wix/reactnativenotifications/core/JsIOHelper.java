// Stand-in for react-native-notifications: its channel to JavaScript. With no JS runtime nothing
// here is asked; it is only handed on.
package com.wix.reactnativenotifications.core;

public class JsIOHelper {
}
