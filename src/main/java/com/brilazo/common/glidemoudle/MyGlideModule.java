/*
 * Registered through the @GlideModule annotation, it changes Glide's setup by replacing the
 * in-memory cache with an LRU cache of fixed size.
 */
package com.brilazo.common.glidemoudle;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        Log.e("TAG","tree run it");
        // The limit is 1024 * 1024 * 8 = 8,388,608 bytes.
        builder.setMemoryCache(new LruResourceCache(1024 * 1024 * 8));
    }
}
