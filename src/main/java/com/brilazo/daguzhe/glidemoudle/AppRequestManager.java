/*
 * Subclasses Glide's RequestManager so that the builders it hands out are AppRequestBuilder and
 * the options it stores are AppRequestOptions. as() is overridden to build an AppRequestBuilder
 * directly. The other as-, load- and download- methods call the superclass version and cast its
 * result, which works only while the superclass creates those builders through as().
 * setRequestOptions wraps plain RequestOptions into AppRequestOptions before storing them.
 */
package com.brilazo.daguzhe.glidemoudle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode
            treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public AppRequestBuilder<Bitmap> bitmapRequest() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }


    public <ResourceType> AppRequestBuilder<ResourceType> requestOf(Class<ResourceType> resourceClass) {
        // Builds the builder directly from this manager's glide and context rather than through
        // the superclass.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    public AppRequestBuilder<Drawable> loadDrawable(Object s) {
        return (AppRequestBuilder<Drawable>) super.load(s);
    }

    /**
     * Routing the base as() here lets builders made inside superclass methods come out as
     * AppRequestBuilder.
     */
    @Override
    public RequestBuilder as(Class resourceClass) {
        return requestOf(resourceClass);
    }

    @Override
    public RequestBuilder asBitmap() {
        return bitmapRequest();
    }

    @Override
    public RequestBuilder asDrawable() {
        return drawableRequest();
    }

    @Override
    public RequestBuilder asFile() {
        return fileRequest();
    }

    @Override
    public RequestBuilder asGif() {
        return gifRequest();
    }

    public AppRequestBuilder<GifDrawable> gifRequest() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    public AppRequestBuilder<File> downloadObject(Object s) {
        return (AppRequestBuilder<File>) super.download(s);
    }

    public AppRequestBuilder<Drawable> drawableRequest() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    public AppRequestBuilder<File> downloadOnlyRequest() {
        return (AppRequestBuilder<File>) super.downloadOnly();
    }

    @Override
    public RequestBuilder download(Object s) {
        return downloadObject(s);
    }

    @Override
    public RequestBuilder downloadOnly() {
        return downloadOnlyRequest();
    }

    public AppRequestBuilder<File> fileRequest() {
        return (AppRequestBuilder<File>) super.asFile();
    }

    /**
     * A plain load call goes through loadDrawable, so it yields a Drawable-typed
     * AppRequestBuilder.
     */
    @Override
    public RequestBuilder load(Object s) {
        return loadDrawable(s);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // An AppRequestOptions is stored as given. Any other options are copied onto a fresh
        // AppRequestOptions through applyOptions, so the stored value is always the subclass.
        // Example: a RequestOptions that carries a placeholder is stored as a new
        // AppRequestOptions with the same placeholder.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
        }
    }
}
