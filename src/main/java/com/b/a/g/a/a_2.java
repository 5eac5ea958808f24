package com.b.a.g.a;

import android.graphics.drawable.Drawable;

@Deprecated
public abstract class a_2<Z> implements h<Z> {
    private com.b.a.g.c a;

    @Override
    public void a(com.b.a.g.c value) {
        a = value;
    }

    @Override
    public com.b.a.g.c a() {
        return a;
    }

    @Override
    public void a(Drawable drawable) {
    }

    @Override
    public void b(Drawable drawable) {
    }

    @Override
    public void c() {
    }

    @Override
    public void c(Drawable drawable) {
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }
}
