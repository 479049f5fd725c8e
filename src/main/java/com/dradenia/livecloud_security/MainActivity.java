/*
 * Hosts the Flutter UI in an Android activity, and on engine setup registers the generated plugins
 * and then the app's own registrar.
 */
package com.dradenia.livecloud_security;

import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    private void registerPlugins(FlutterEngine flutterEngine) {

        plugin.PluginRegistrar.register(this, flutterEngine);

    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Runs after the generated registration, so the registrar gets an engine that already has
        // those plugins.
        registerPlugins(flutterEngine);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
