// Stand-in for React Native's bridge: a map handed over from JavaScript.
package com.facebook.react.bridge;

public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  ReadableMap getMap(String name);

  ReadableArray getArray(String name);
}
