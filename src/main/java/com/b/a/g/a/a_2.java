package com.b.a.g.a;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.target.Target;

@Deprecated
public abstract class a_2<Z> implements Target<Z> {
    private com.bumptech.glide.request.Request a;

    @Override
    public void setRequest(com.bumptech.glide.request.Request value) {
        a = value;
    }

    @Override
    public com.bumptech.glide.request.Request getRequest() {
        return a;
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
