// Stand-in for React Native's bridge: makes maps and converts them to and from Bundles, as the
// real one does, without the native library.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  /** Nested bundles become maps and numbers become doubles, as JavaScript sees them. */
  public static WritableMap fromBundle(Bundle bundle) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof Bundle) {
        value = fromBundle((Bundle) value);
      } else if (value instanceof Number) {
        value = ((Number) value).doubleValue();
      }
      map.mBackingMap.put(key, value);
    }
    return map;
  }

  public static Bundle toBundle(ReadableMap readableMap) {
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : ((JavaOnlyMap) readableMap).mBackingMap.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof ReadableMap) {
        bundle.putBundle(entry.getKey(), toBundle((ReadableMap) value));
      } else if (value instanceof Boolean) {
        bundle.putBoolean(entry.getKey(), (Boolean) value);
      } else if (value instanceof Number) {
        bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
      } else {
        bundle.putString(entry.getKey(), value == null ? null : value.toString());
      }
    }
    return bundle;
  }
}
