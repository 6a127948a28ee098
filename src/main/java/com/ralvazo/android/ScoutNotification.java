/*
 * Posts push notifications from a bundle whose "custom" JSON string picks the Android channel, the
 * tap target and any extra actions. postNotification(Integer) picks an id, builds through
 * buildNotification and addActions, then posts only when there is a title or body. For mode
 * events, addActions also sends the new mode state on to ModesExtension and to WatchAppBridge. For
 * camera events it starts an async image download, and on success the same builder is rebuilt and
 * reposted under the same id, which replaces the shown notification.
 */
package com.ralvazo.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;
import com.wix.reactnativenotifications.core.notification.PushNotification;
import com.wix.reactnativenotifications.core.notification.PushNotificationProps;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoutNotification extends PushNotification {

  protected ScoutNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade, AppLaunchHelper appLaunchHelper, JsIOHelper jsIoHelper) {
    super(context, bundle, appLifecycleFacade, appLaunchHelper, jsIoHelper);
  }

  /**
   * Registers the channel ids that ScoutNotificationProps.getChannelId can return. On Android O
   * and later, a notification posted to a channel that does not exist is not shown, so this must
   * run before any posting. Once a channel exists, the system keeps its sound and vibration
   * settings, so later changes here do not reach devices where it was already created.
   */
  protected static void createNotificationChannels(Context ctx) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

      NotificationChannel alarm = new NotificationChannel("alarm", "Active Alarm", NotificationManager.IMPORTANCE_HIGH);
      alarm.enableLights(true);
      alarm.setLightColor(Color.parseColor("#e0464c"));
      alarm.enableVibration(true);
      // The sound is a raw resource addressed by a URI built from the package name. USAGE_ALARM
      // routes it through the alarm audio stream.
      alarm.setSound(
          Uri.parse("android.resource://"+ctx.getPackageName()+"/"+R.raw.alarm),
          new AudioAttributes.Builder()
              .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
              .setUsage(AudioAttributes.USAGE_ALARM)
              .build());
      // Android reads this array as alternating wait and vibrate durations in milliseconds. It
      // starts with a 0 ms wait, then 250 ms on, 200 ms off, and so on.
      alarm.setVibrationPattern(new long[]{0, 250, 200, 250, 150, 150, 75, 150, 75, 150});
      alarm.setBypassDnd(true);
      notificationManager.createNotificationChannel(alarm);

      NotificationChannel arming = new NotificationChannel("arming", "Alarm State Change", NotificationManager.IMPORTANCE_DEFAULT);
      arming.enableLights(true);
      arming.setLightColor(Color.parseColor("#8abad5"));
      arming.enableVibration(true);
      notificationManager.createNotificationChannel(arming);

      NotificationChannel motion = new NotificationChannel("motion", "Camera Motion", NotificationManager.IMPORTANCE_DEFAULT);
      motion.enableLights(true);
      motion.setLightColor(Color.parseColor("#8abad5"));
      motion.enableVibration(true);
      notificationManager.createNotificationChannel(motion);

      NotificationChannel ring = new NotificationChannel("ring", "Doorbell Ring", NotificationManager.IMPORTANCE_HIGH);
      ring.enableLights(true);
      ring.setLightColor(Color.parseColor("#8abad5"));
      ring.enableVibration(true);
      ring.setSound(
          Uri.parse("android.resource://"+ctx.getPackageName()+"/"+R.raw.ring),
          new AudioAttributes.Builder()
              .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
              .build());
      ring.setVibrationPattern(new long[]{0, 250, 200, 250, 150, 150, 75, 150});
      notificationManager.createNotificationChannel(ring);

      // Fallback channel for payloads without custom data, unparseable JSON, or keys not matched
      // by getChannelId.
      NotificationChannel def = new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_LOW);
      notificationManager.createNotificationChannel(def);
    }
  }

  @Override
  protected int postNotification(Integer notificationId) {
    PendingIntent pendingIntent = super.getCTAPendingIntent();
    ScoutNotificationProps notificationProps = getProps();
    // A caller-supplied id wins; otherwise the id comes from collapse_key, and -1 means none was
    // given.
    int notificationID = notificationId != null ? notificationId : notificationProps.getNotificationId();
    if (notificationID == -1) {
      // The cast keeps only the low 32 bits of the nanosecond clock, so the result may be
      // negative. It gives a fresh id, which keeps this notification from replacing an earlier
      // one.
      notificationID = (int)System.nanoTime();
    }
    Notification notification = buildNotification(notificationID, pendingIntent, notificationProps);
    postNotification(notificationID, notification);
    return notificationID;
  }

  protected Notification buildNotification(int notificationID, PendingIntent pendingIntent, ScoutNotificationProps notificationProps) {
    // DEFAULT_ALL asks for the default sound, vibration and lights. On O and later the channel
    // settings govern these instead.
    Notification.Builder notificationBuilder = new Notification.Builder(mContext)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true);
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      notificationBuilder.setChannelId(notificationProps.getChannelId());
    }
    notificationBuilder
        .setContentTitle(notificationProps.getTitle())
        .setContentText(notificationProps.getBody())
        .setSmallIcon(R.drawable.ic_notification)
        .setContentIntent(pendingIntent);
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      notificationBuilder.setShowWhen(true);
    }
    // Runs after setContentIntent, so the intents that addActions sets replace the call-to-action
    // intent from the parent class.
    addActions(notificationID, notificationBuilder);
    return notificationBuilder.build();
  }

  @Override
  protected void postNotification(int notificationId, Notification notification) {
    final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    ScoutNotificationProps notificationProps = getProps();
    // The first post and each repost after an image download both pass through this check. A
    // bundle with no title and no body is never shown, even though the mode updates in addActions
    // have already happened.
    if (notificationProps.hasContent()) {
      notificationManager.notify(notificationId, notification);
    }
  }

  @Override
  protected PushNotificationProps createProps(Bundle bundle) {
    return new ScoutNotificationProps(bundle);
  }

  protected ScoutNotificationProps getProps() {
    // The cast holds because createProps always builds a ScoutNotificationProps.
    return (ScoutNotificationProps)mNotificationProps;
  }

  private void updateModesExtension(String locationId, String modeId, String modeState) throws JSONException {
    ModesExtension.updateWidgetsByMode(mContext, modeId, modeState);

    // Only a non-disarmed state triggers disarmOtherWidgets for the other modes of the location.
    if (!"disarmed".equals(modeState)) {
      ModesExtension.disarmOtherWidgets(mContext, locationId, modeId);
    }

    ModesExtension.setShortcutMode(mContext, locationId, modeId, modeState);

    // Sends an {id, location_id, state} JSON object to every connected wearable on the "/mode"
    // path.
    WatchAppBridge.setMode(mContext, locationId, modeId, modeState);
  }

  private void addActions(int notificationID, Notification.Builder notificationBuilder) {
    String custom = getProps().getCustom();
    // getCustom returns "" rather than null when the key is absent, so this check cannot throw.
    if (!custom.isEmpty()) {
      try {
        JSONObject data = new JSONObject(custom);
        boolean isAlarm = false;
        String locationId = null;
        String cameraId = null;
        String timestamp = null;
        // Only the first key found in this order is handled. For example, a payload holding both
        // mode_armed and camera_motion only updates the mode and never reaches the camera branch.
        // getString throws when a required field is missing, which jumps to the catch below.
        if (data.has("mode_alarmed")) {
          isAlarm = true;
          JSONObject mode = data.getJSONObject("mode_alarmed");
          locationId = mode.getString("location_id");
          String modeId = mode.getString("mode_id");
          updateModesExtension(locationId, modeId, "alarmed");
        } else if (data.has("mode_armed")) {
          JSONObject mode = data.getJSONObject("mode_armed");
          locationId = mode.getString("location_id");
          String modeId = mode.getString("mode_id");
          updateModesExtension(locationId, modeId, "armed");
        } else if (data.has("mode_arming")) {
          JSONObject mode = data.getJSONObject("mode_arming");
          locationId = mode.getString("location_id");
          String modeId = mode.getString("mode_id");
          updateModesExtension(locationId, modeId, "arming");
        } else if (data.has("mode_disarmed")) {
          JSONObject mode = data.getJSONObject("mode_disarmed");
          locationId = mode.getString("location_id");
          String modeId = mode.getString("mode_id");
          updateModesExtension(locationId, modeId, "disarmed");
        } else if (data.has("device_alarmed")) {
          isAlarm = true;
          JSONObject device = data.getJSONObject("device_alarmed");
          locationId = device.getString("location_id");
          String deviceId = device.getString("device_id");
        } else if (data.has("device_change")) {
          JSONObject device = data.getJSONObject("device_change");
          locationId = device.getString("location_id");
          String deviceId = device.getString("device_id");
        } else if (data.has("device_timedout")) {
          JSONObject device = data.getJSONObject("device_timedout");
          locationId = device.getString("location_id");
          String deviceId = device.getString("device_id");
        } else if (data.has("hub_battery")) {
          JSONObject hub = data.getJSONObject("hub_battery");
          locationId = hub.getString("location_id");
        } else if (data.has("hub_connection")) {
          JSONObject hub = data.getJSONObject("hub_connection");
          locationId = hub.getString("location_id");
        } else if (data.has("camera_motion")) {
          JSONObject camera = data.getJSONObject("camera_motion");
          locationId = camera.getString("location_id");
          cameraId = camera.getString("camera_id");
          timestamp = camera.getString("timestamp");
        } else if (data.has("camera_sound")) {
          JSONObject camera = data.getJSONObject("camera_sound");
          locationId = camera.getString("location_id");
          cameraId = camera.getString("camera_id");
          timestamp = camera.getString("timestamp");
        } else if (data.has("camera_ring")) {
          JSONObject camera = data.getJSONObject("camera_ring");
          locationId = camera.getString("location_id");
          cameraId = camera.getString("camera_id");
          timestamp = camera.getString("timestamp");
        } else if (data.has("camera_people")) {
          JSONObject camera = data.getJSONObject("camera_people");
          locationId = camera.getString("location_id");
          cameraId = camera.getString("camera_id");
          timestamp = camera.getString("timestamp");
        } else if (data.has("integration_alarmed")) {
          isAlarm = true;
          JSONObject integration = data.getJSONObject("integration_alarmed");
          locationId = integration.getString("location_id");
        }

        if (isAlarm) {
          if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
          }
        }

        // The location screen is the default tap target for any recognised event.
        if (locationId != null) {
          notificationBuilder.setContentIntent(getLocationIntent(locationId));
        }

        if (cameraId != null) {
          if (timestamp != null) {
            // Camera events override the location target with a deep link to that camera event.
            notificationBuilder.setContentIntent(getCameraEventIntent(locationId, cameraId, timestamp));
            // Returns right away because the download is async. The notification is first posted
            // without the image.
            addImage(notificationID, notificationBuilder, cameraId, timestamp);
          }
          else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            notificationBuilder.addAction(new Notification.Action(
                android.R.drawable.ic_menu_camera,
                mContext.getString(R.string.view_stream),
                getStreamIntent(locationId, cameraId)));
          }
          else {
            notificationBuilder.addAction(
                android.R.drawable.ic_menu_camera,
                mContext.getString(R.string.view_stream),
                getStreamIntent(locationId, cameraId));
          }
        }
      } catch (Exception e) {
      }
    }
  }

  private void addImage(int notificationID, Notification.Builder notificationBuilder, String cameraId, String timestamp) {
    String apiHost = Bucket.get(mContext, "HOST_NAME");
    String authorization = Bucket.get(mContext, "token");

    // Without a stored host or token, no request is made and the notification stays text-only.
    if (apiHost != null && authorization != null) {
      Request request = new Request.Builder()
        .url(String.format("%s/cameras/%s/activity/%s/image", apiHost, cameraId, timestamp))
        .addHeader("Authorization", authorization)
        .build();
      // Allows up to 5 retries after the first attempt, so at most 6 requests.
      addImage(notificationID, notificationBuilder, request, 5);
    }
  }

  private void addImage(final int notificationID, final Notification.Builder notificationBuilder, final Request request, final int retries) {
    OkHttpClient client = new OkHttpClient();
    // enqueue runs the callback on an OkHttp background thread. The builder is shared with the
    // notification that was already posted and is changed from that thread.
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        e.printStackTrace();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
          Bitmap largeIcon = BitmapFactory.decodeStream(response.body().byteStream());
          notificationBuilder
              .setLargeIcon(largeIcon)
              .setStyle(new Notification.BigPictureStyle().bigPicture(largeIcon).bigLargeIcon((Bitmap) null));
          Notification notification = notificationBuilder.build();
          // Goes through the hasContent check again. Because the id is unchanged, the text-only
          // notification is replaced rather than duplicated.
          postNotification(notificationID, notification);
        } else if (response.code() == 404 && retries > 0) {
          // A 404 is retried at once with no delay, and the retry count goes down each time. Other
          // error codes, and the last 404, end without an image.
          addImage(notificationID, notificationBuilder, request, retries - 1);
        }
        // Closes only this response. A retry makes its own call and closes its own response.
        response.close();
      }
    });
  }

  private PendingIntent getAssistanceIntent(String locationId, String modeId) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    String targetType = modeId != null ? "/modes/" + modeId : "/environmental";
    intent.setData(Uri.parse("scout://locations/" + locationId + targetType + "/assistance"));
    // Every intent here uses request code 0. Different data URIs still make distinct
    // PendingIntents, because Intent equality compares the data.
    return PendingIntent.getActivity(mContext, 0, intent, 0);
  }

  private PendingIntent getDismissIntent(String locationId, String modeId) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    String targetType = modeId != null ? "/modes/" + modeId : "/environmental";
    intent.setData(Uri.parse("scout://locations/" + locationId + targetType + "/dismiss"));
    return PendingIntent.getActivity(mContext, 0, intent, 0);
  }

  private PendingIntent getStreamIntent(String locationId, String cameraId) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setData(Uri.parse("scout://locations/" + locationId + "/cameras/" + cameraId + "/stream"));
    return PendingIntent.getActivity(mContext, 0, intent, 0);
  }

  private PendingIntent getCameraEventIntent(String locationId, String cameraId, String timestamp) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setData(Uri.parse("scout://locations/" + locationId + "/cameras/" + cameraId + "/events/" + timestamp));
    return PendingIntent.getActivity(mContext, 0, intent, 0);
  }

  private PendingIntent getLocationIntent(String locationId) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setData(Uri.parse("scout://locations/" + locationId));
    return PendingIntent.getActivity(mContext, 0, intent, 0);
  }

  public class ScoutNotificationProps extends PushNotificationProps {

    public ScoutNotificationProps(Bundle bundle) {
      super(bundle);
    }

    /**
     * The returned ids must match the channels created in createNotificationChannels. The checks
     * run in order, so a payload with both camera_ring and camera_motion gets "motion".
     */
    public String getChannelId() {
      String custom = getCustom();
      if (!custom.isEmpty()) {
        try {
          JSONObject data = new JSONObject(custom);
          if (data.has("mode_alarmed") || data.has("panic") || data.has("device_alarmed")) {
            return "alarm";
          }
          else if (data.has("mode_armed") || data.has("mode_arming") || data.has("mode_disarmed") || data.has("device_dismissed") || data.has("panic_dismissed")) {
            return "arming";
          }
          else if (data.has("camera_motion") || data.has("camera_sound") || data.has("camera_people")) {
            return "motion";
          }
          else if (data.has("camera_ring")) {
            return "ring";
          }
        } catch (Exception e) {

        }
      }
      return "default";
    }

    @Override
    public String getTitle() {
      return mBundle.getString("title");
    }

    @Override
    public String getBody() {
      return mBundle.getString("alert");
    }

    public String getCustom() {
      // The "" default lets callers test isEmpty without a null check.
      return mBundle.getString("custom", "");
    }

    /**
     * The same collapse_key always hashes to the same id, so a later notification with that key
     * replaces the earlier one.
     */
    public int getNotificationId() {
      String collapseKey = mBundle.getString("collapse_key");
      if (collapseKey != null && !collapseKey.isEmpty()) {
        return collapseKey.hashCode();
      }
      return -1;
    }

    public Boolean hasContent() {
      String title = getTitle();
      String body = getBody();
      // A notification counts as having content when either the body or the title is non-empty.
      return (body != null && !body.isEmpty()) || (title != null && !title.isEmpty());
    }

    @Override
    protected ScoutNotificationProps copy() {
      // Clones the bundle so the copy and this object do not share one Bundle instance.
      return new ScoutNotificationProps((Bundle)mBundle.clone());
    }
  }
}
