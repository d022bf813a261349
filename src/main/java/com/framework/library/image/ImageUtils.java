/*
 * Bitmap helpers: sampled decoding of image files with EXIF rotation, aspect-preserving size
 * fitting, MediaStore thumbnail lookup, and RenderScript blurring. blurDrawableResource chains
 * decoding, blurBitmap and a static DiskLruCache in the app cache directory keyed by resource id,
 * so a blurred drawable is computed once and later read back as PNG. deinitBlurCache closes that
 * cache, and the next blur call reopens it.
 */
package com.framework.library.image;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.valrodex.bitmap.util.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Doubles the factor while both halved dimensions, divided by it, stay above the request. For
     * 4000x3000 into 500x500 the halves are 2000x1500: factor 1 gives 2000 and 1500, then 2 gives
     * 1000 and 750, then 4 gives 500 and 375, which fails, so it returns 4 and decodes 1000x750.
     * options must already hold outWidth and outHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Any failure reading EXIF leaves rotate at 0, so the image comes back unrotated; then it
     * decodes twice, first bounds only, then with the computed sample size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        }
        catch (Exception e) {}
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if(rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }

        return bmp;
    }

    /**
     * Writes the result into retPoint, with one side set to the desired side. The test uses
     * integer division: 1000x500 into 300x300 gives 3 < 1 false, so y = 300 and x = 1000*300/500 =
     * 600. Desired sizes must be non-zero.
     */
    public static void getScaledSizeToFitSizeKeepingAspectRatio(Point curSize,
                                                                Point desiredSize, Point retPoint) {

        int bwidth = curSize.x;
        int bheight = curSize.y;
        int swidth = desiredSize.x;
        int sheight = desiredSize.y;

        Point resScaled = new Point();
        if (((bwidth / swidth) < (bheight / sheight))) {
            retPoint.x = swidth;
            retPoint.y = (int) Math.floor((double) bheight * swidth / bwidth);
        } else {
            retPoint.y = sheight;
            retPoint.x = (int) Math.floor((double) bwidth * sheight / bheight);
        }
    }


    /**
     * Maps the gallery URI to its MediaStore image id, then queries the mini thumbnail for that id
     * and returns its file path. It returns null when either query gives no cursor or no row.
     */
    public static String getThumbnailPath(Context context, Uri urigallery) {

        String[] orig = { MediaStore.Images.Media._ID };
        Cursor cursorOrig = context.getContentResolver().query(urigallery, orig,
                null, null, null);
        String result = null;
        if (cursorOrig == null) {
            return result;
        }
        int columnIndex = cursorOrig
                .getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        if (!cursorOrig.moveToFirst()) {
            cursorOrig.close();
            return result;
        }
        long imageId = cursorOrig.getLong(columnIndex);
        cursorOrig.close();

        Cursor cursorThumb = MediaStore.Images.Thumbnails
                .queryMiniThumbnail(context.getContentResolver(), imageId,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);

        if (cursorThumb == null || cursorThumb.getCount()<=0) {
            if (cursorThumb != null) cursorThumb.close();
            return null;
        }

        cursorThumb.moveToFirst();
        columnIndex = cursorThumb.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);

        result = cursorThumb.getString(columnIndex);
        cursorThumb.close();
        return result;
    }

    /**
     * loadInBackground runs the query on the calling thread. With no cursor, the URI path is
     * decoded as a file and scaled and center-cropped to 512x384. Otherwise the stored mini
     * thumbnail for the image id is returned, or null when the id column or row is missing.
     */
    public static Bitmap getThumbnailBitmap(Context context, Uri uri) {
        Bitmap bmp = null;
        String[] proj = {MediaStore.Images.Media._ID};
        CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if(cursor == null) {
            //maybe this is not from the gallery
            bmp = BitmapFactory.decodeFile(uri.getPath());
            bmp = ThumbnailUtils.extractThumbnail(bmp, 512, 384);
        } else {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            if(columnIndex == -1) {
                cursor.close();
                return null;
            }
            if(!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            long imageId = cursor.getLong(columnIndex);
            cursor.close();
            bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
        return bmp;
    }

    /**
     * Opened lazily by blurDrawableResource; null or closed means the next call reopens it.
     */
    static DiskLruCache cache = null;
    private static final int CACHE_BLUR_BITMAP_INDEX = 0;

    /**
     * The finally block clears the field even when close throws, so a later blur call opens a new
     * cache.
     */
    public static void deinitBlurCache() {
        if(cache != null) {
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                cache = null;
            }
        }
    }

    /**
     * A hit is decoded straight from the cached PNG and skips blurring. On a miss or a cache
     * error, the drawable is decoded, blurred and written back. Cache errors are printed and do
     * not stop the bitmap from being returned. The key ignores blurRadius, so a later call with
     * another radius gets the first cached result.
     */
    public static Bitmap blurDrawableResource(Context context, int resId, float blurRadius) {
        DiskLruCache.Snapshot snapshot = null;
        InputStream in = null;
        try {
            if(cache == null || cache.isClosed()) {
                // Opens with app version 1, one value per entry, and a 4 MiB (4194304 byte) size
                // limit.
                cache = DiskLruCache.open(context.getCacheDir(), 1, 1, 4 * 1024 * 1024);
            }

            if(cache != null && !cache.isClosed()) {
                snapshot = cache.get(Integer.toString(resId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap result = null;
        if (snapshot != null) {
            in = snapshot.getInputStream(CACHE_BLUR_BITMAP_INDEX);
            if(in!=null) {
                result = BitmapFactory.decodeStream(in);
                return result;
            }
        }

        result = BitmapFactory.decodeResource(context.getResources(), resId);
        result = ImageUtils.blurBitmap(context, result, blurRadius);
        try {
            if(cache != null && !cache.isClosed()) {
                // PNG is lossless, so the quality argument has no effect; the entry is committed,
                // and then the journal is flushed.
                DiskLruCache.Editor editor = cache.edit(Integer.toString(resId));
                OutputStream out = editor.newOutputStream(CACHE_BLUR_BITMAP_INDEX);
                result.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.close();
                editor.commit();
                cache.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blurs only on API 17+ with a positive radius, and otherwise returns the input as is. On the
     * blur path the input bitmap is recycled, so callers must use only the returned one.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float blurRadius) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && blurRadius > 0) {
            //clamp blur to 1..25
            blurRadius = Math.max(1, Math.min(25, blurRadius));

            // The blur runs at quarter size: 1000x800 with radius 10 becomes 250x200 with radius
            // (int)2.5 = 2, then is scaled back to 1000x800.
            final float SCALE_FACTOR = 4.0f;
            int realW = bitmap.getWidth();
            int realH = bitmap.getHeight();
            int scaledW = (int)Math.floor(realW / SCALE_FACTOR);
            int scaledH = (int)Math.floor(realH / SCALE_FACTOR);

            // blur is applied on the downscaled bitmap, so scale the radius too
            int realBlurRadius = (int)(blurRadius / SCALE_FACTOR);
            // Radii below 4 truncate to 0, which ScriptIntrinsicBlur does not accept.
            realBlurRadius = Math.max(1, realBlurRadius);

            Bitmap bmpScaled = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);
            bitmap.recycle();

            Bitmap out = Bitmap.createBitmap(bmpScaled.getWidth(), bmpScaled.getHeight(),
                    Bitmap.Config.ARGB_8888);

            RenderScript rsCtx = RenderScript.create(context.getApplicationContext());

            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rsCtx, Element.U8_4(rsCtx));
            Allocation alloIn = Allocation.createFromBitmap(rsCtx, bmpScaled);
            Allocation alloOut = Allocation.createFromBitmap(rsCtx, out);
            blurScript.setRadius(realBlurRadius);
            blurScript.setInput(alloIn);
            blurScript.forEach(alloOut);

            alloOut.copyTo(out);

            bmpScaled.recycle();
            rsCtx.destroy();

            out = Bitmap.createScaledBitmap(out, realW, realH, true);

            return out;
        }
        return bitmap;
    }
}
