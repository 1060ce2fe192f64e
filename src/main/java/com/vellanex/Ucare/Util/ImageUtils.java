/*
 * Helpers that work on pictures: turning a picked image's Uri into a file path, decoding a file at
 * reduced size, reading its EXIF rotation, rotating a bitmap, and clipping one to rounded corners.
 * The methods do not depend on each other. To get an upright image, rotate the decoded bitmap by
 * the angle readPictureDegree returns. The rotate and round methods return new bitmaps.
 */
package com.vellanex.Ucare.Util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * 图片处理工具类 (选取、解码、旋转、圆角)
 **/
public class ImageUtils {

    /**
     * 由图片的 Uri 查询其文件路径; file:// 的 Uri 直接取其路径
     **/
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        // The method returns null when the cursor is null or has no row. getColumnIndexOrThrow
        // throws if the result lacks the DATA column.
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 按目标宽高计算采样率后解码图片
     **/
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass fills only outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // A request of zero or below on either side keeps the image at full size.
        if (reqWidth > 0 && reqHeight > 0) {
            // The loop doubles while one more halving still leaves both sides at least as large as
            // requested. For example, 4000x3000 with a request of 1000x700 reaches 2 and then 4,
            // giving 1000x750. It stops before 8 because 500 < 1000.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取图片 Exif 中的旋转角度
     **/
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; flipped and unknown orientations return 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     **/
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true filters the rotated pixels. For 90 or 270 degrees, the result has width and
        // height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 生成圆角图片
     **/
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // A radius of half the shorter side turns a square image into a circle and a rectangle
        // into a shape with fully rounded ends.
        float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source pixels only where the rounded rect was painted, so everything
        // outside it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
