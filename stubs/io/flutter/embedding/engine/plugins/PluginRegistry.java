package io.flutter.embedding.engine.plugins;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's plugin registry: adding a plugin attaches it to the engine, and an
 * ActivityAware one to the activity too; removeAll detaches them in reverse.
 */
public class PluginRegistry {

    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final Activity activity;

    public PluginRegistry(FlutterEngine engine, Activity activity) {
        this.activity = activity;
        this.binding = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), engine.getDartExecutor());
    }

    /**
     * A plugin that is already added is added and attached again here, whereas Flutter's registry
     * logs a warning and skips it.
     */
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding() {
                @Override
                public Activity getActivity() {
                    return activity;
                }
            });
        }
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
