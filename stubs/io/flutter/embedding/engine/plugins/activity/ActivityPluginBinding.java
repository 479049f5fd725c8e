package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Stand-in for the Flutter binding that hands a plugin its activity.
 */
public interface ActivityPluginBinding {

    Activity getActivity();
}
