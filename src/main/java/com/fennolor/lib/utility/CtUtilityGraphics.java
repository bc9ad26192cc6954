package com.fennolor.lib.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class CtUtilityGraphics {
    /**
     * Created lazily by initCache; keys are asset names without the .png suffix.
     */
    private static LruCache<String, Bitmap> memoryCache;
    static String assetDir = "graphics";
    static int screenHeight = 0;
    static int screenWidth = 0;
    /**
     * Reference screen size against which asset pixel sizes are scaled to the real screen.
     */
    static int referenceHeight = 2560;
    static int referenceWidth = 1600;
    //Cache parameters
    static Integer memoryPercent = 100;
    /**
     * Records the memoryPercent in use at the latest decode.
     */
    private static AtomicInteger memoryPercentState = new AtomicInteger(memoryPercent);
    /**
     * Margin applied when fitting to a view; initCache recomputes it from the screen height.
     */
    static float scaleFactor = 0.93f;
    static Boolean cachedFlag = null;

    /**
     * Returns newDimension divided by originalDimension; an originalDimension of 0 gives Infinity
     * or NaN, not an exception.
     */
    public static float ratio(int originalDimension, int newDimension) {
        return (float) newDimension / originalDimension;
    }

    /**
     * Scale bitmaps to width w. Calculate h to scale by x and y respectively.
     * Without calculating h, bitmap would be skewed.
     */
    private static Bitmap scaleBitmap (Bitmap toScale, int w) {

        int width = toScale.getWidth();
        int height = toScale.getHeight();
        float scaleX = ratio (width, w);
        // This reduces to w / width, the same as scaleX, so the aspect ratio is kept. For example,
        // 400x200 scaled to w=200 gives 0.5 on both axes.
        float scaleY = (float)w / ((float)width / height) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        toScale = Bitmap.createBitmap(toScale, 0, 0, width, height, matrix, true);
        return toScale;
    }

    /**
     * Decode bitmap into memory with the correct scale factor, sample size, progressive loading
     * and optimized memory utilization
     */
    private static Bitmap decodeFileSampled (File assetFile)
            throws IOException {

        Bitmap bitmap = null;
        // The 8192-byte buffer lets reset() rewind only when the bounds pass read less than that;
        // otherwise the file is reopened below.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(assetFile), 8192);

        // Prime the Bitmap Factory by examining bitmap contents
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, options);

        //Get width and height from bitmap factory
        int w = options.outWidth;
        int h = options.outHeight;

        //Proceed only if object can be decoded
        if (w != -1 || h != -1) {

            //Dimensions if displayed onscreen
            int scaledW = screenWidth * w / referenceWidth;
            int scaledH = screenHeight * h / referenceHeight;
            //allocate memory relative to heap.
            //>2x factor prevents sampling down >50% - drops too much details
            float factor = ((int) (memoryPercent * (Runtime.getRuntime().freeMemory() / Runtime.getRuntime().maxMemory()))) / 100f;
            factor = ((factor > 0) ? factor : 1);
            scaledW *= 2*factor;
            scaledH *= 2*factor;

            //record the memory percentage in use
            memoryPercentState.set(memoryPercent);

            //Progressive loading where images are sampled down only when sufficiently large (relative to screen)
            int sampleSize = 1;
            // Halves while both 3/5 of the size reach the target. For example, w=4000 with
            // scaledW=1000: 2400 is not below 1000, so w becomes 2000; 1200 is still not below, so
            // w becomes 1000; 600 is below, so it stops at sampleSize 4.
            while (
                 (w > 1 || h > 1) && !( ((float) (w*3/5) < scaledW) || ((float) (h*3/5) < scaledH) )
                 ) {
                //Sample down if larger than 3/5 screen size
                w /= 2;
                h /= 2;
                sampleSize *= 2;
            }

            // rewind the stream, or reopen it if it cannot be reset
            try {
                bis.reset();
            } catch (Exception ex) {
                CtUtilityLogger.logDebug ("CtUtilityGraphics", ex.getMessage ());
                bis.close();
                bis = new BufferedInputStream(new FileInputStream(assetFile), 8192);
            }

            //decode with current sample size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inSampleSize = sampleSize;
            o.inJustDecodeBounds = false;
            o.inDither = true;
            o.inPurgeable = true;
            o.inInputShareable = true;

            bitmap = BitmapFactory.decodeStream(bis, null, o);
            bis.close();
        }

        return bitmap;
    }

    public static Bitmap getBitmap (String assetName, Context context) {
        Bitmap bitmap = null;

        //Check if cache initialization is needed (instead of synchronized getInstance)
        if (memoryCache == null || screenHeight == 0 || screenWidth == 0) {
            initCache(context);
        }

        //Obtain from cache if available
        if (memoryCache.get(assetName) == null) {
            bitmap = loadFromAssets(assetName, context);
            if (bitmap != null) {
                memoryCache.put (assetName, bitmap);
            }
        }
        else {
            bitmap = memoryCache.get(assetName);
        }

        return bitmap;
    }

    /**
     * initialize cache
     */
    @SuppressLint("NewApi")
    private static void initCache (Context context) {
        //Permissible cache size in KB (1/8 of the maximum heap).
        final int maxSize = (int)(Runtime.getRuntime ().maxMemory () / 1024) /8;
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return entrySize (key, bitmap);
            }

            protected int entrySize(String key, Bitmap value) {
                final int bitmapSize;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    CtUtilityLogger.logInfo("CtUtilityGraphics", "Byte count final: " + value.getByteCount());
                    // Integer division means a bitmap under 1 KB counts as size 0 in the cache.
                    bitmapSize = value.getByteCount() / 1024;
                } else {
                    CtUtilityLogger.logInfo("CtUtilityGraphics", "Byte count final: " + value.getRowBytes() * value.getHeight());
                    bitmapSize = value.getRowBytes() * value.getHeight() / 1024;
                }

                return bitmapSize;
            }
        };

        //Obtain screen dimension
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {//deprecated usage.
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        //scale factor to provide additional margin in view according to screen size
        float f = (float)(screenHeight - 800)/10000;
        if (f > 0) {
            scaleFactor = 0.93f - f;
        }
        else {
            scaleFactor = 0.93f + f;
        }
    }

    private static void applyBitmapToView (Bitmap bitmap, Context context, ImageView view, ImageView.ScaleType type) {
        // A null bitmap clears the view instead of leaving the previous image.
        if (bitmap == null) {
            view.setImageDrawable(null);
        }
        else {
            //scale according to the requested scale type
            if (type != null) {
                // Scaling needs a measured size; a width or height of 0 means layout has not run
                // yet.
                if (view.getWidth() > 0 && view.getHeight() > 0 && type.equals(ImageView.ScaleType.FIT_XY)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, view.getWidth(), view.getHeight(), true);
                } else if (view.getWidth() <= 0 && view.getHeight() > 0 && type.equals(ImageView.ScaleType.FIT_CENTER)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ((float) view.getHeight() / bitmap.getHeight())), view.getHeight(), true);
                } else if (view.getWidth() > 0 && view.getHeight() <= 0 && type.equals(ImageView.ScaleType.FIT_CENTER)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, view.getWidth(), (int) (bitmap.getHeight() * ((float) view.getWidth() / bitmap.getWidth())), true);
                }
                else if (type.equals(ImageView.ScaleType.MATRIX)){
                    //use bitmap size regardless of target ImageView
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    view.setMaxWidth(width);
                    view.setMaxHeight(height);
                    // getLayoutParams returns null for a view that was never attached.
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(width, height);
                    }
                    params.width = width;
                    params.height = height;
                    view.setLayoutParams(params);
                }
            }
            //keep ratio
            else if (view.getWidth() > 0) {
                int newWidth = (int) (view.getWidth() * scaleFactor);
                float newRatio = ratio (bitmap.getWidth(), newWidth);
                int newHeight = (int) (bitmap.getHeight() * newRatio);
                bitmap = Bitmap.createScaledBitmap (bitmap, newWidth, newHeight, true);
            } else if (view.getHeight() > 0) {
                int newHeight = (int) (view.getHeight() * scaleFactor);
                float newRatio = ratio (bitmap.getHeight(), newHeight);
                int newWidth = (int) (bitmap.getWidth() * newRatio);
                bitmap = Bitmap.createScaledBitmap (bitmap, newWidth, newHeight, true);
            } else {
                //use bitmap size regardless of target ImageView
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                view.setMaxWidth(width);
                view.setMaxHeight(height);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(width, height);
                }
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
            }
            //set bitmap
            view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    /**
     * set background image on API 16 and above as well as on older versions
     */
    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundModern(view, background);
        } else {
            setBackgroundLegacy(view, background);
        }
    }

    /**
     * set an asset image as the view background
     */
    public static void loadBackground (String assetName, Context context, View view, Integer gravity, ImageView.ScaleType type) {
        // If no scale-type branch matches, this stays null and the unscaled cached bitmap is used.
        Bitmap selectedBitmap = null;
        Bitmap loaded = getBitmap (assetName, context);
        if (loaded == null) {
            //nothing to scale; an empty background is set below
        }
        //if scale type is specified
        else if (type != null) {
            if (view.getWidth() > 0 && view.getHeight() > 0 && type.equals(ImageView.ScaleType.FIT_XY)) {
                // getBitmap is not null here; that was checked above.
                selectedBitmap = Bitmap.createScaledBitmap(getBitmap (assetName, context), view.getWidth(), view.getHeight(), true);
            } else if (view.getWidth() <= 0 && view.getHeight() > 0 && type.equals(ImageView.ScaleType.FIT_CENTER)) {
                Bitmap bitmap = getBitmap (assetName, context);
                selectedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ((float) view.getHeight() / bitmap.getHeight())), view.getHeight(), true);
            } else if (view.getWidth() > 0 && view.getHeight() <= 0 && type.equals(ImageView.ScaleType.FIT_CENTER)) {
                Bitmap bitmap = getBitmap (assetName, context);
                selectedBitmap = Bitmap.createScaledBitmap(bitmap, view.getWidth(), (int) (bitmap.getHeight() * ((float) view.getWidth() / bitmap.getWidth())), true);
            }
        }
        else if (view.getWidth() > 0) {
            selectedBitmap = scaleBitmap (getBitmap (assetName, context), (int) (view.getWidth() * scaleFactor));
        } else if (view.getHeight() > 0) {
            Bitmap bitmap = getBitmap (assetName, context);
            selectedBitmap = scaleBitmap (bitmap, (int) (bitmap.getWidth() * ratio (bitmap.getHeight(), (int) (view.getHeight() * scaleFactor))));
        }
        // This can make a second getBitmap call, but it hits the cache.
        Bitmap bitmap = (selectedBitmap != null) ? selectedBitmap : getBitmap (assetName, context);
        BitmapDrawable bgDrawable = new BitmapDrawable(context.getResources(), bitmap);
        //set gravity if specified
        if (gravity != null) {
            bgDrawable.setGravity(gravity);
        }
        setViewBackground (view, bgDrawable);
    }

    public static void setImageFromAssets (String assetName, Context context, ImageView view, ImageView.ScaleType type) {
        Bitmap bitmap = getBitmap (assetName, context);
        applyBitmapToView (bitmap, context, view, type);
    }

    /**
     * Load bitmap from assets and remove the temporary image file afterwards.
     * */
    private static Bitmap loadFromAssets (String fileName, Context context) {
        Bitmap bitmap = null;

        try {
            // The .png suffix is added here, so callers pass names without it.
            fileName += ".png";
            // The asset is copied out to the cache directory so it can be read as a
            // FileInputStream, which decodeFileSampled reopens if reset fails.
            File assetFile = new File(context.getCacheDir() + "/" + fileName);
            //Copy asset to a temporary file in the cache directory
            CtUtilityFile.copyAssetToFile(context, assetDir + "/" + fileName, assetFile);
            bitmap = decodeFileSampled(assetFile);
            //Delete temporary file
            assetFile.delete();
        }
        catch (Exception ex) {
            CtUtilityLogger.logDebug ("CtUtilityGraphics", "Error fetching image from assets/graphics. " + ex.getMessage());
        }
        return bitmap;
    }

    @TargetApi (16)
    private static void setBackgroundModern(View view, Drawable bg) {
        view.setBackground(bg);
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundLegacy(View view, Drawable bg) {
        view.setBackgroundDrawable(bg);
    }
}
