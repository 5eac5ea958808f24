/*
 * Opens and closes a view by animating its height between zero and the height its content needs.
 * Each animation rewrites the view's layout height on every frame and asks for a new layout.
 * Expand measures the view before it starts. Collapse reuses the height from the view's last
 * layout, so it expects the view to have been laid out already.
 */
package com.brivaro.dbt_pocra.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens and closes a view by animating its height; the speed is 1 dp per ms.
 */
public class ViewAnimation {

    public static void expand(final View view) {
        // The width is fixed to the parent's and the height is left unbounded, so the measured
        // height is the full height of the content, wrapped lines included.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // A height of 0 would be taken as "not measured" and the view skipped, so start at 1.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT rather than the fixed
                // pixel count, so the view can still resize if its content changes later.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is the pixel height divided by density, in milliseconds. For example, 300
        // px at density 2.0 gives 150 ms.
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        // This uses the height from the last layout pass. A view that has never been laid out
        // gives 0 here and gets a zero-length animation.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view instead of setting its height to 0. The height
                // parameter is left at the previous frame's value, and expand resets it.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height shrinks in step with time. For example, with an initial height of
                    // 200 and a time of 0.25, the height is 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }
}
