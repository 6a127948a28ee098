package com.ralvazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's canvas draws nothing, so an Iconify glyph drawn on a bitmap is noted in that
 * bitmap's description instead, with its key and bounds: " scout-armed [0,8][30,30]".
 */
@Implements(IconDrawable.class)
public class ShadowIconDrawable extends ShadowDrawable {
  @RealObject
  private IconDrawable realDrawable;

  @Implementation
  protected void draw(Canvas canvas) {
    Icon icon = ReflectionHelpers.getField(realDrawable, "icon");
    Bitmap target = ReflectionHelpers.getField(Shadow.extract(canvas), "targetBitmap");
    shadowOf(target).appendDescription(" " + icon.key() + " " + realDrawable.getBounds().toShortString());
  }
}
