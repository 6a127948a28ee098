/*
 * Reads one value by key from the private preferences file named after the package and returns it
 * as text, or null if absent.
 */
package com.ralvazo.android;

import android.content.Context;

class Bucket {
    static String get(Context context, String key) {
        // Using getAll() lets values stored as any type be read; toString turns numbers or
        // booleans into their text form.
        Object value = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value.toString() : null;
    }
}
