/*
 * Receives Wear OS data-layer messages, parses each payload as a JSON object, converts it into a
 * Bundle and starts WatchAppService with that Bundle as its extras. The conversion walks every
 * key: nested objects become nested Bundles, arrays are dropped, and other values keep their type
 * or become strings.
 */
package com.ralvazo.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLayerListenerService extends WearableListenerService {
    @Override
    public void onMessageReceived(@NonNull MessageEvent messageEvent) {
        try {
            Intent intent = new Intent(this, WatchAppService.class);
            // Payload bytes are decoded with the platform default charset; a payload that is not a
            // JSON object throws JSONException, so no service starts and only the stack trace is
            // printed.
            intent.putExtras(convertJsonToBundle(new String(messageEvent.getData())));
            startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private static Bundle convertJsonToBundle(String json) throws JSONException {
        return convertJsonToBundle(new JSONObject(json));
    }
    
    private static Bundle convertJsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = json.keys();
        
        while (iterator.hasNext()) {
            String key = iterator.next();
            // JSON null arrives as JSONObject.NULL and falls to the final branch, where it is
            // stored as the string "null".
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, convertJsonToBundle((JSONObject)value));
            } else if (value instanceof JSONArray) {
                // arrays are skipped
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // Whole numbers inside int range parse as Integer; larger ones parse as Long and
                // reach the final branch, so 5000000000 is stored as the string "5000000000".
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                // Numbers with a fraction or exponent, such as 1.5, parse as Double.
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
