/*
 * Runs the contact photo lookup in doInBackground on a worker thread. The result is applied to the
 * ImageView in onPostExecute on the main thread.
 */
package com.synerel.callrecorder.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.synerel.callrecorder.utils.Utils;

/**
 * Loads a contact's photo off the main thread and shows it when there is one.
 */
public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
    private Activity mActivity;
    private ImageView mImageView;
    private String mNumber;

    public LoadImageTask(Activity activity, ImageView imageView, String number) {
        mActivity = activity;
        mImageView = imageView;
        mNumber = number;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Asks for the smaller photo (preferHighres false). The result is null when no contact
        // matches the number or the contact has no photo.
        return Utils.getBitmapByContactNumberPlayFile(mActivity, mNumber, false);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // With no photo, the view keeps whatever image it already had.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
