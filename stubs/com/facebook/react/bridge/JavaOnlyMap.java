// Stand-in for React Native's bridge: a ReadableMap/WritableMap kept in plain Java. Its
// toString() is the map as JSON text, as React Native's maps give it.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map kept in insertion order; only these getters and putString exist in this stub, and toString
 * renders nested maps and arrays as JSON.
 */
public class JavaOnlyMap implements WritableMap {
  final Map<String, Object> mBackingMap = new LinkedHashMap<>();

  /** Keys and values in turn: of("id", "M1", "state", "armed"). */
  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    // With an odd count, the last key reads past the end and throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.mBackingMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override
  public boolean hasKey(String name) {
    return mBackingMap.containsKey(name);
  }

  @Override
  public String getString(String name) {
    return (String) mBackingMap.get(name);
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) mBackingMap.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) mBackingMap.get(name);
  }

  @Override
  public void putString(String key, String value) {
    mBackingMap.put(key, value);
  }

  @Override
  public String toString() {
    return toJSON(this).toString();
  }

  static Object toJSON(Object value) {
    if (value instanceof JavaOnlyMap) {
      JSONObject object = new JSONObject();
      for (Map.Entry<String, Object> entry : ((JavaOnlyMap) value).mBackingMap.entrySet()) {
        try {
          object.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : toJSON(entry.getValue()));
        } catch (JSONException e) {
          throw new IllegalArgumentException(e);
        }
      }
      return object;
    }
    if (value instanceof JavaOnlyArray) {
      JSONArray array = new JSONArray();
      for (Object item : ((JavaOnlyArray) value).mBackingList) {
        array.put(toJSON(item));
      }
      return array;
    }
    return value;
  }
}
