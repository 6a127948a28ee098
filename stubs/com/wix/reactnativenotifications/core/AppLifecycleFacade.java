// Stand-in for react-native-notifications: the app's visibility as the library tracks it. With
// no JS runtime nothing here is asked; it is only handed on.
package com.wix.reactnativenotifications.core;

public class AppLifecycleFacade {
}
