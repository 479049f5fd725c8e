/*
 * Contract for filling a caller-supplied result object from a source object, with an Android
 * context.
 */
package com.selmelin.live_push.adapter;

import android.content.Context;

public interface ILivePushAdapter<T> {
    void convert(Context context, Object object, T result);

}
