package plugin;

import android.app.Activity;

import com.selmelin.live_push.LivePushPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Adds the app-local plugins to the engine.
 */
public class PluginRegistrar {

    public static void register(Activity activity, FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new LivePushPlugin());
    }
}
