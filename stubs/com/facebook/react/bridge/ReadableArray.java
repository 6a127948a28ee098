// Stand-in for React Native's bridge: an array handed over from JavaScript.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  ReadableMap getMap(int index);
}
