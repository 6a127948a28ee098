// Stand-in for React Native: the application that holds the React Native host.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
