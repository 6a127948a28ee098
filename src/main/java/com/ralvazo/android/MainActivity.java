package com.ralvazo.android;

import com.facebook.react.ReactActivity;

/**
 * The phone app's screen. It also opens for scout:// links and as the widget configuration
 * screen.
 */
public class MainActivity extends ReactActivity {
}
