/*
 * Subclasses Glide's RequestOptions so that chained option calls return AppRequestOptions. Every
 * overridden setter, such as placeholder or diskCacheStrategy, forwards to a with-prefixed
 * wrapper. That wrapper calls the superclass setter and casts its result, so the override and the
 * wrapper never call each other in a loop. A few overloads that take a Context, such as
 * centerCrop(Context), are not overrides; they reach the same superclass call as their no-argument
 * versions. AppRequestManager converts plain options into this class, so these casts cover every
 * options object it stores.
 */
package com.brilazo.daguzhe.glidemoudle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Being final, the class has this exact type as the only cast target. Each cast holds while the
 * superclass setter returns this object or a copy of it.
 */
public final class AppRequestOptions extends RequestOptions {
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    public AppRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public AppRequestOptions withPlaceholderRes(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    /**
     * Width and height go to the superclass unchanged; override(int) further down takes the
     * single-size path through withOverrideSingle.
     */
    public AppRequestOptions withOverrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public AppRequestOptions withFrame(long frameTimeMicros) {
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    public AppRequestOptions withCenterCropContext(Context context) {
        return (AppRequestOptions) super.centerCrop();
    }

    public AppRequestOptions withOptionalContextTransform(Context context, Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    public AppRequestOptions withTheme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    public AppRequestOptions withEncodeFormat(Bitmap.CompressFormat compressFormat) {
        return (AppRequestOptions) super.encodeFormat(compressFormat);
    }

    public AppRequestOptions withPlaceholder(Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    public AppRequestOptions withPriority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public AppRequestOptions withFormat(DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    public AppRequestOptions withSignature(Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    /**
     * The generic signature keeps the option and its value of matching types. The raw set override
     * below passes any Option and Object through here without that check.
     */
    public <T> AppRequestOptions withOption(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public AppRequestOptions withTransform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    public AppRequestOptions withDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    public AppRequestOptions withDownsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    /**
     * Merges another options object into this one through super.apply. AppRequestManager uses it
     * to copy plain RequestOptions onto a fresh AppRequestOptions.
     */
    public AppRequestOptions applyOptions(BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.apply(other);
    }

    public AppRequestOptions withDecodeClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    /**
     * The resource class and the transformation share one type parameter, so a mismatched pair
     * fails to compile when this is called directly.
     */
    public <T> AppRequestOptions withClassOptionalTransform(Class<T> resourceClass,
            Transformation<T> transformation) {
        return (AppRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    public AppRequestOptions withUnlimitedSourcePool(boolean useUnlimitedSourceGeneratorsPool) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(
                useUnlimitedSourceGeneratorsPool);
    }

    /**
     * apply goes through applyOptions, which calls super.apply; calling apply there would make
     * this method call itself.
     */
    @Override
    public RequestOptions apply(BaseRequestOptions<?> options) {
        return applyOptions(options);
    }

    /**
     * autoClone and lock reach the superclass through withAutoClone and withLock, which call super
     * directly, so neither loops back here.
     */
    @Override
    public RequestOptions autoClone() {
        return withAutoClone();
    }

    public AppRequestOptions withOptionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    public AppRequestOptions withFallbackRes(int resourceId) {
        return (AppRequestOptions) super.fallback(resourceId);
    }

    public AppRequestOptions withOptionalCenterInside(Context context) {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    public AppRequestOptions withFallback(Drawable drawable) {
        return (AppRequestOptions) super.fallback(drawable);
    }

    public AppRequestOptions withOptionalBitmapTransform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    public <T> AppRequestOptions withClassTransform(Class<T> resourceClass,
            Transformation<T> transformation) {
        return (AppRequestOptions) super.transform(resourceClass, transformation);
    }

    public AppRequestOptions withOnlyRetrieveFromCache(boolean flag) {
        return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    public AppRequestOptions withCenterCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    public AppRequestOptions withErrorRes(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    public AppRequestOptions withCircleCropContext(Context context) {
        return (AppRequestOptions) super.circleCrop();
    }

    public AppRequestOptions withError(Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    public AppRequestOptions withSkipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * The no-argument override and the Context overload below both end in super.centerCrop(),
     * through withCenterCrop and withCenterCropContext respectively.
     */
    @Override
    public RequestOptions centerCrop() {
        return withCenterCrop();
    }

    public RequestOptions centerCrop(Context context) {
        return withCenterCropContext(context);
    }

    @Override
    public RequestOptions centerInside() {
        return withCenterInside();
    }

    /**
     * circleCrop follows the same pattern as centerCrop: withCircleCrop and withCircleCropContext
     * both call super.circleCrop().
     */
    @Override
    public RequestOptions circleCrop() {
        return withCircleCrop();
    }

    public RequestOptions circleCrop(Context context) {
        return withCircleCropContext(context);
    }

    public AppRequestOptions withOptionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    /**
     * Passes one size to super.override(int), which Glide applies to both width and height.
     */
    public AppRequestOptions withOverrideSingle(int size) {
        return (AppRequestOptions) super.override(size);
    }

    /**
     * The raw Class parameter is handed to the wildcard wrapper, so any class is accepted here.
     */
    @Override
    public RequestOptions decode(Class resourceClass) {
        return withDecodeClass(resourceClass);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions dontAnimate() {
        return withDontAnimate();
    }

    @Override
    public RequestOptions dontTransform() {
        return withDontTransform();
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    public AppRequestOptions withFitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    public AppRequestOptions withEncodeQuality(int quality) {
        return (AppRequestOptions) super.encodeQuality(quality);
    }

    @Override
    public RequestOptions encodeFormat(Bitmap.CompressFormat compressFormat) {
        return withEncodeFormat(compressFormat);
    }

    @Override
    public RequestOptions encodeQuality(int quality) {
        return withEncodeQuality(quality);
    }

    @Override
    public RequestOptions error(int resourceId) {
        return withErrorRes(resourceId);
    }

    @Override
    public RequestOptions error(Drawable drawable) {
        return withError(drawable);
    }

    /**
     * Two wrappers reach super.optionalCenterInside(): this one for the no-argument override and
     * withOptionalCenterInside for the Context overload.
     */
    public AppRequestOptions withOptionalCenterInsideNoArg() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions fallback(int resourceId) {
        return withFallbackRes(resourceId);
    }

    @Override
    public RequestOptions fallback(Drawable drawable) {
        return withFallback(drawable);
    }

    @Override
    public RequestOptions fitCenter() {
        return withFitCenter();
    }

    @Override
    public RequestOptions format(DecodeFormat format) {
        return withFormat(format);
    }

    @Override
    public RequestOptions frame(long frameTimeMicros) {
        return withFrame(frameTimeMicros);
    }

    public AppRequestOptions withCenterInside() {
        return (AppRequestOptions) super.centerInside();
    }

    public AppRequestOptions withOptionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    public AppRequestOptions withCircleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    public AppRequestOptions withDontTransform() {
        return (AppRequestOptions) super.dontTransform();
    }

    public AppRequestOptions withDontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    public AppRequestOptions withLock() {
        return (AppRequestOptions) super.lock();
    }

    /**
     * Both lock and autoClone return what the superclass returns, cast to this type.
     */
    @Override
    public RequestOptions lock() {
        return withLock();
    }

    public AppRequestOptions withAutoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return withOptionalCenterInsideNoArg();
    }

    public RequestOptions optionalCenterInside(Context context) {
        return withOptionalCenterInside(context);
    }

    @Override
    public RequestOptions optionalCircleCrop() {
        return withOptionalCircleCrop();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return withOptionalFitCenter();
    }

    /**
     * Not an override; it takes the same route as the one-argument form and calls
     * super.optionalTransform with the given transformation.
     */
    public RequestOptions optionalTransform(Context context,
            Transformation transformation) {
        return withOptionalContextTransform(context, transformation);
    }

    @Override
    public RequestOptions optionalTransform(Transformation transformation) {
        return withOptionalBitmapTransform(transformation);
    }

    /**
     * The raw Class and Transformation are passed to the generic wrapper, so agreement between
     * their types is not checked at compile time.
     */
    @Override
    public RequestOptions optionalTransform(Class resourceClass,
            Transformation transformation) {
        return withClassOptionalTransform(resourceClass, transformation);
    }

    @Override
    public RequestOptions override(int size) {
        return withOverrideSingle(size);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return withPlaceholderRes(resourceId);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return withPlaceholder(drawable);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    /**
     * Raw Option and Object go into the generic withOption, so a value of the wrong type for the
     * option is not rejected here.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return withOption(option, value);
    }

    @Override
    public RequestOptions signature(Key key) {
        return withSignature(key);
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return withSkipMemoryCache(skipMemoryCache);
    }

    @Override
    public RequestOptions theme(Resources.Theme theme) {
        return withTheme(theme);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        return withTransform(transformation);
    }

    /**
     * As with optionalTransform, the raw pair reaches the generic withClassTransform without a
     * compile-time type match.
     */
    @Override
    public RequestOptions transform(Class resourceClass, Transformation transformation) {
        return withClassTransform(resourceClass, transformation);
    }

    /**
     * The flag goes on unchanged to super.useUnlimitedSourceGeneratorsPool through the wrapper.
     */
    @Override
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return withUnlimitedSourcePool(flag);
    }
}
