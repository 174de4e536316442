/*
 * Subclasses Glide's RequestBuilder so that chained calls return AppRequestBuilder instead of the
 * base type. Each overridden Glide method forwards to a named wrapper such as loadString or
 * thumbnailScale. That wrapper calls the superclass version and casts the result. Because the
 * wrapper calls super rather than the overridden method, the pair never loops back into itself.
 */
package com.brilazo.daguzhe.glidemoudle;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Every cast in this class holds only while the superclass method returns this builder or another
 * AppRequestBuilder; a plain RequestBuilder returned there would raise ClassCastException.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies the settings of another builder while changing the result type; asDownloadOnly uses
     * it to turn this builder into one that yields File.
     */
    AppRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Builds a File-typed copy of this builder and applies Glide's DOWNLOAD_ONLY_OPTIONS to that
     * copy.
     */
    protected AppRequestBuilder<File> asDownloadOnly() {
        return new AppRequestBuilder<>(File.class, this).applyRequestOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    public AppRequestBuilder<TranscodeType> thumbnailScale(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    public AppRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    public AppRequestBuilder<TranscodeType> thumbnailBuilder(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    public AppRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public AppRequestBuilder<TranscodeType> applyRequestOptions(BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public AppRequestBuilder<TranscodeType> loadFile(File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    public AppRequestBuilder<TranscodeType> loadInteger(Integer integer) {
        return (AppRequestBuilder<TranscodeType>) super.load(integer);
    }

    public AppRequestBuilder<TranscodeType> loadObject(Object s) {
        return (AppRequestBuilder<TranscodeType>) super.load(s);
    }

    public AppRequestBuilder<TranscodeType> loadString(String s) {
        return (AppRequestBuilder<TranscodeType>) super.load(s);
    }

    public AppRequestBuilder<TranscodeType> loadUrl(URL url) {
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    public AppRequestBuilder<TranscodeType> loadBytes(byte[] model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Routes to applyRequestOptions, which calls super.apply. Calling apply there instead would
     * make this method call itself without end.
     */
    @Override
    public RequestBuilder apply(BaseRequestOptions<?> requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Overridden so that the download-only builder is an AppRequestBuilder too.
     */
    @Override
    protected RequestBuilder getDownloadOnlyRequest() {
        return asDownloadOnly();
    }

    @Override
    public RequestBuilder listener(RequestListener requestListener) {
        return addListener(requestListener);
    }

    /**
     * Every load overload below forwards to a typed wrapper, so load(x) and the matching loadX(x)
     * return the same builder.
     */
    @Override
    public RequestBuilder load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder load(File file) {
        return loadFile(file);
    }

    @Override
    public RequestBuilder load(Integer integer) {
        return loadInteger(integer);
    }

    @Override
    public RequestBuilder load(Object s) {
        return loadObject(s);
    }

    @Override
    public RequestBuilder load(String s) {
        return loadString(s);
    }

    @Override
    public RequestBuilder load(URL url) {
        return loadUrl(url);
    }

    @Override
    public RequestBuilder load(byte[] model) {
        return loadBytes(model);
    }

    /**
     * The multiplier and the thumbnail builder go on unchanged, to thumbnailScale and
     * thumbnailBuilder respectively.
     */
    @Override
    public RequestBuilder thumbnail(float sizeMultiplier) {
        return thumbnailScale(sizeMultiplier);
    }

    @Override
    public RequestBuilder thumbnail(RequestBuilder thumbnailRequest) {
        return thumbnailBuilder(thumbnailRequest);
    }

    /**
     * Takes raw TransitionOptions and hands them to the generic wrapper, so the resource type is
     * not checked at compile time.
     */
    @Override
    public RequestBuilder transition(TransitionOptions transitionOptions) {
        return transitionOptions(transitionOptions);
    }
}
