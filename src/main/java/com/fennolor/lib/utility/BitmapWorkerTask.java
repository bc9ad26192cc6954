package com.fennolor.lib.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes and asynchronously applies a bitmap to a ImageView via resId
 * Loads bitmap onto imageview on completion.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    //The target image view, held weakly so it can be garbage-collected.
    private WeakReference<ImageView> imageViewRef;
    /**
     * Held weakly like the view so a pending task does not keep the resources alive.
     */
    private WeakReference<Resources> resourcesRef;
    private int resId;
    private int width;
    private int height;
    /**
     * Set from params[3]; a negative level means the image level is left untouched.
     */
    private int imageLevel;

    public BitmapWorkerTask (ImageView imageView, Resources resources) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        resourcesRef = new WeakReference<Resources>(resources);
    }

    int getResId () {
        return resId;
    }

    /**
     * Returns the downsampling factor for BitmapFactory, never below 1 when the image already
     * fits. For example, a 2000x1000 image requested at 500x500 gives a height ratio of 2 and a
     * width ratio of 4, so the result is 2. The smaller ratio keeps both sides at or above the
     * request.
     */
    static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //Raw height and width of image
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        int samplingFactor = 1;

        // -2 is the WRAP_CONTENT constant; with it the original size becomes the target, so that
        // side never forces sampling.
        if (reqHeight == -2) { //android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            reqHeight = originalHeight; /* use original image dimensions */
        }
        if (reqWidth == -2) { //android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            reqWidth = originalWidth;
        }

        //Only sample down if larger values
        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            final int heightRatio = Math.round( (float)originalHeight/(float)reqHeight );
            final int widthRatio = Math.round( (float)originalWidth/(float)reqWidth );
            //Use the smaller of the two ratios
            samplingFactor = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return samplingFactor;
    }

    static Bitmap decodeSampledBitmap (Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the bounds into outWidth and outHeight, which
        // calculateInSampleSize needs before the real decode.
        options.inJustDecodeBounds = true; //Prime the Bitmap Factory
        options.inPurgeable = true;
        BitmapFactory.decodeResource(res, resId, options);
        //Set inSampleSize
        options.inSampleSize = calculateInSampleSize (options, reqWidth, reqHeight);
        //Decode the pixels this time
        options.inJustDecodeBounds = false;
        //Decode Bitmap w/ inSampleSize
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * - A custom Drawable that holds a reference to the worker task bound to its view,
     * - so that only the last started worker task can bind its result.
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak so the drawable does not keep a finished or abandoned task alive; getTask returns
         * null once it is collected.
         */
        private WeakReference<BitmapWorkerTask> taskRef;

        public AsyncDrawable (Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapWorkerTask>(task);
        }

        public BitmapWorkerTask getTask () {
            return taskRef.get();
        }
    }

    //Returns the worker task attached to the view's drawable, or null if there is none.
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return  null;
    }

    /**
     * Decode the bitmap with the correct sampling factor
     * @param params resId, reqWidth, reqHeight, imageViewLevel
     * @return correctly-decoded bitmap
     */
    protected Bitmap decodeInBackground (Integer... params) {
        Bitmap bitmap = null;
        final Resources resources = resourcesRef.get();
        final ImageView imageView = imageViewRef.get();

        // When the view or resources have already been collected, the method returns null before
        // reading params, so fields like resId keep their previous values.
        if (imageView == null || resources == null) {
            return bitmap;
        }
        //Integer array containing resId, width, height and imageViewLevel
        resId = params[0];
        width = params[1];
        height = params[2];
        imageLevel = params[3];
        CtUtilityLogger.logInfo("BitmapWorkerTask", "doInBackground() - ImageView ID:" + imageView.getId()
                + " ResId:" + resId + " w:" + width + " h:" + height);
        bitmap = BitmapWorkerTask.decodeSampledBitmap(resources, resId, width, height);
        return bitmap;
    }

    /**
     * Apply bitmap to view
     * @param bitmap: the bitmap to apply to the view
     */
    protected void applyBitmap (Bitmap bitmap) {
        CtUtilityLogger.logInfo("BitmapWorkerTask", "onPostExecute() - bitmap:" + bitmap);

        // A cancelled task drops its bitmap, so the code below falls back to the plain resource.
        if (isCancelled()) {
            CtUtilityLogger.logInfo("BitmapWorkerTask", "onPostExecute() - cancelled");
            bitmap = null;
        }
        if (imageViewRef != null) {
            //Reference returns view if view is still around or null once collected.
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                if (bitmap != null) {
                    final BitmapWorkerTask bitmapWorkerTask = BitmapWorkerTask.getBitmapWorkerTask(imageView);

                    //Set bitmap on imageView if this is the associated task
                    if (this == bitmapWorkerTask) {
                        CtUtilityLogger.logInfo("BitmapWorkerTask", "setImageBitmap()");
                        imageView.setImageBitmap(bitmap);

                        //Set image level
                        if (imageLevel >= 0) {
                            imageView.setImageLevel(imageLevel);
                        }
                    }
                }
                else {
                    // With no bitmap, which covers cancellation and decode failure, the resource
                    // is set directly without any sampling.
                    imageView.setImageResource(getResId());

                    //Set image level
                    if (imageLevel >= 0) {
                        imageView.setImageLevel(imageLevel);
                    }
                }
            }
        }
    }

    /**
     * Background thread to decode the bitmap on
     * @param params values passed to the worker task
     * @return Bitmap decoded, or null if the view or resources are gone
     */
    @Override
    protected Bitmap doInBackground(Integer... params) {
        return decodeInBackground (params);
    }

    /**
     * Returns Bitmap decoded in background. If null, default resource id will be used.
     * @param bitmap Bitmap that is decoded, or null
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        applyBitmap (bitmap);
    }
}
