// Stand-in for React Native's bridge: a ReadableArray kept in plain Java.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain-list array for tests; this stub implements only size and getMap.
 */
public class JavaOnlyArray implements ReadableArray {
  final List<Object> mBackingList = new ArrayList<>();

  public static JavaOnlyArray of(Object... values) {
    JavaOnlyArray array = new JavaOnlyArray();
    array.mBackingList.addAll(Arrays.asList(values));
    return array;
  }

  @Override
  public int size() {
    return mBackingList.size();
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) mBackingList.get(index);
  }
}
