/*
 * Shows a full-width popup with two choices, take a photo or pick from the album, both inflated
 * from the same layout. The first constructor launches the camera or gallery itself through
 * startActivityForResult with CAMRA_REQUEST_CODE or ALBUM_REQUEST_CODE, so its Context must be an
 * Activity. The second only reports the choice to an OnDialogEventListener. Either choice
 * dismisses the popup before acting, and both constructors apply the same size, focus, background
 * and animation.
 */
package com.android.bike.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldaria.usebike.R;
import com.wx.wheelview.listener.OnDialogEventListener;

public class TakePhotoPopWin extends PopupWindow {
    public TakePhotoPopWin(final Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_popup, null);
        LinearLayout take_photo = (LinearLayout) view.findViewById(R.id.take_photo);
        LinearLayout from_album = (LinearLayout) view.findViewById(R.id.from_album);
        from_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The ACTION_PICK set here is replaced by setAction below, so the intent sent is
                // ACTION_GET_CONTENT for any image type on the external images URI.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ((Activity) mContext).startActivityForResult(intent, ALBUM_REQUEST_CODE);
            }
        });

        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Without an EXTRA_OUTPUT extra, the camera app returns only a small thumbnail in
                // the result Intent.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ((Activity) mContext).startActivityForResult(intent, CAMRA_REQUEST_CODE);
            }
        });

        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key focus, so the Back key dismisses it.
        setFocusable(true);
        // Gives the popup a translucent black background, alpha 0xb0 out of 0xff.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.take_photo_anim);
    }

    /**
     * The Activity's onActivityResult gets one of these codes to tell an album pick from a camera
     * shot.
     */
    public static final int ALBUM_REQUEST_CODE = 1002;
    public static final int CAMRA_REQUEST_CODE = 1003;

    public TakePhotoPopWin(final Context mContext, final OnDialogEventListener listener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_popup, null);
        LinearLayout take_photo = (LinearLayout) view.findViewById(R.id.take_photo);
        LinearLayout from_album = (LinearLayout) view.findViewById(R.id.from_album);
        from_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The listener gets "oline" for the album and "phone" for the camera; with a
                    // null listener a tap only dismisses the popup.
                    listener.onEvent("oline");
                }
            }
        });

        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onEvent("phone");
                }
            }
        });

        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.take_photo_anim);
    }


}
