/*
 * Wraps an AlertDialog that shows an animated frame drawable as a blocking progress indicator.
 * Callers build it once, then pair showCustomDialog with hideCustomDialog.
 */
package com.brivaro.dbt_pocra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brivaro.dbt_pocra.R;

public class CustomProgressDialogOne {
    private AlertDialog alertDialog;

    public CustomProgressDialogOne(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside taps cannot close the dialog; only hideCustomDialog does.
        builder.setCancelable(false);

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mView = mInflater.inflate(R.layout.custom_progress_dialog_one, null);
        ImageView imageViewProGif = (ImageView) mView.findViewById(R.id.imgVw_progress);
        imageViewProGif.setBackgroundResource(R.drawable.custom_progressbar);
        // The background set just above must be an AnimationDrawable for this cast; the animation
        // starts here, before the dialog is shown.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageViewProGif.getBackground();
        frameAnimation.start();
        builder.setView(mView);
        alertDialog = builder.create();
    }

    public void showCustomDialog() {
        alertDialog.show();
    }

    public void hideCustomDialog() {
        alertDialog.dismiss();
    }
}
