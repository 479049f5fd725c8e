/*
 * Pairs the SDK's general push options with its HTTP options so that both travel as one value, and
 * either half can be swapped later through its setter.
 */
package com.selmelin.live_push.model;

import com.selmelin.push.sdk.api.APushHttpOption;
import com.selmelin.push.sdk.api.APushOptions;

public class LivePushOptions {
    private APushOptions pushOptions;
    private APushHttpOption pushHttpOption;

    /**
     * Both references are stored as given, and neither argument is checked for null.
     */
    public LivePushOptions(APushOptions pushOptions,APushHttpOption pushHttpOption) {
        this.pushOptions = pushOptions;
        this.pushHttpOption = pushHttpOption;
    }

    public APushOptions getPushOptions() {
        return pushOptions;
    }

    public void setPushOptions(APushOptions pushOptions) {
        this.pushOptions = pushOptions;
    }

    public APushHttpOption getPushHttpOption() {
        return pushHttpOption;
    }

    public void setPushHttpOption(APushHttpOption pushHttpOption) {
        this.pushHttpOption = pushHttpOption;
    }
}
