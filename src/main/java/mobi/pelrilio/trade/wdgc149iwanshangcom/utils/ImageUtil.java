/*
 * Builds and transforms Android bitmaps and drawables. It loads them from assets, resources,
 * external storage or HTTP URLs; composes, rounds, reflects and scales them; renders text as a QR
 * code with ZXing; and writes PNG files. Every method is static and keeps no state between calls.
 * The resource-id overloads unwrap a BitmapDrawable and delegate to the matching Bitmap overload.
 * Most methods catch their exceptions and return null, while the save methods return the literal
 * failure text instead of a path.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtil {
    /**
     * 
     * @Title: combineBitmap
     * @Description: 将传入的两张照片合成一张
     * @param @param background 背景
     * @param @param foreground 要放置在背景上的图
     * @param @return 合成后的图
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        // A null background yields null at once; a null foreground throws inside the try and also
        // ends in null.
        if (background == null) {
            return null;
        }

        try {
            int bgWidth = background.getWidth();
            int bgHeight = background.getHeight();

            int fgWidth = foreground.getWidth();
            int fgHeight = foreground.getHeight();

            // create the new blank bitmap 创建一个新的和背景长度宽度一样的位图
            Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            // The foreground is centred by offsetting it by half the size difference: a 400x300
            // background and a 100x50 foreground give offset (150, 125). A larger foreground gets
            // negative offsets and is clipped to the background's size.
            Canvas cv = new Canvas(newbmp);
            // draw src into
            cv.drawBitmap(background, 0, 0, null);// 在 0，0坐标开始画入src
            // draw watermark into
            cv.drawBitmap(foreground, (bgWidth - fgWidth) / 2, (bgHeight - fgHeight) / 2, null);

            // save all clip
            cv.save(Canvas.ALL_SAVE_FLAG);// 保存all
            // The save is undone straight away by restore, so no clip or transform is left on the
            // canvas that is returned.
            cv.restore();

            return newbmp;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * 
     * @Title: createQrCode
     * @Description: 创建300x300的二维码
     * @param @param strLinkURL 需要生成二维码图片的参数
     * @param @return
     * @param @throws WriterException
     * @param @throws UnsupportedEncodingException
     * @return Bitmap
     * @throws
     */
    public static Bitmap createQrCode(String strLinkURL) throws WriterException, UnsupportedEncodingException {
        BitMatrix matrix = null;
        // 300x300 is only the requested size; the encoder's matrix decides the final size.
        int width = 300;
        int height = 300;
        // The text's bytes in the platform default charset are re-read as ISO-8859-1, which maps
        // each byte to exactly one char, so the encoder receives the raw bytes one to one.
        matrix = new MultiFormatWriter().encode(new String(strLinkURL.getBytes(), "ISO-8859-1"), BarcodeFormat.QR_CODE, width, height);
        // Width and height are read back from the matrix so that the pixel array and the bitmap
        // match what the encoder actually produced.
        width = matrix.getWidth();
        height = matrix.getHeight();
        // The array starts all zero, which is fully transparent, so light modules stay transparent
        // rather than white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index: with width 300, module (5, 2) lands at 2*300+5 = 605 and is
                    // painted opaque black.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stride equals width because the array holds exactly one row of values per bitmap row.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 
     * @Title: getBitmapFromAssets
     * @Description: 获取assets文件夹下的图片
     * @param context
     *            上下文
     * @param fileName
     *            文件名
     * @return 图片Bitmap
     */
    public static Bitmap getBitmapFromAssets(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getAssets();
        try {
            // A missing asset raises IOException, which is printed, and null is returned; an
            // undecodable file makes decodeStream return null as well.
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

        return image;
    }

    /**
     * 
     * @Title: getBitmapWithReflection
     * @Description: 通过资源id获取带有倒影效果的图
     * @param context 上下文
     * @param assetsID 资源图片id
     * @return Bitmap 返回Bitmap
     */
    public static Bitmap getBitmapWithReflection(Context context, int assetsID) {
        try {
            // Only BitmapDrawable resources work; any other drawable type throws
            // ClassCastException here, which is caught, so the method returns null.
            return getBitmapWithReflection(context, ((BitmapDrawable) context.getResources().getDrawable(assetsID)).getBitmap());
        } catch (Exception e) {
            System.out.println("getBitmapWithReflection:" + e.getMessage());
        }
        return null;
    }

    /**
     * 
     * @Title: getBitmapWithReflection
     * @Description: 获取带有倒影效果的图
     * @param bitmap
     * @return Bitmap 返回Bitmap
     */
    public static Bitmap getBitmapWithReflection(Context context, Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Scaling y by -1 flips the cropped lower half vertically, so the source's bottom row
            // becomes the reflection's top row.
            matrix.preScale(1, -1);
            // 下半部分上下翻转作为倒影
            Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height / 2, width, height / 2, matrix, false);
            // The canvas is only a quarter taller than the source, so just part of the reflection
            // shows. For a 100x200 source, the reflection is 100x100 and the result is 100x250. A
            // 4-pixel band fills rows 200-203, and the reflection starts at row 204, so 46 of its
            // 100 rows are visible.
            Bitmap result = Bitmap.createBitmap(width, height / 4 + height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            Paint paint = new Paint();
            // A default Paint is opaque black, so this draws a 4-pixel dark band between the
            // picture and its reflection.
            canvas.drawRect(0.0F, height, width, height + 4, paint);
            canvas.drawBitmap(reflection, 0.0F, height + 4, paint);
            Paint fadePaint = new Paint();
            // The gradient goes from partly opaque to fully transparent (0xffffff has alpha zero).
            // It runs from the source's bottom edge to 4 pixels below the result's bottom, so the
            // last visible row still keeps a little alpha.
            fadePaint.setShader(new LinearGradient(0.0F, bitmap.getHeight(), 0.0F, result.getHeight() + 4, 0x9FFFFFFF, 0xffffff, Shader.TileMode.MIRROR));
            // DST_IN keeps what is already drawn but multiplies its alpha by the gradient's alpha,
            // so the band and reflection fade downward without the gradient's colour being
            // painted.
            fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // The rectangle starts at the source height, so the original picture above it is not
            // faded.
            canvas.drawRect(0.0F, height, width, 4 + result.getHeight(), fadePaint);
            return result;
        } catch (Exception e) {
            System.out.println("getBitmapWithReflection:" + e.getMessage());
        }
        return null;
    }

    /**
     * 
     * @Title: getDrawableFromAssets
     * @Description: 获取assets文件夹下的图片
     * @param context
     *            上下文
     * @param fileName
     *            文件名
     * @return 图片Drawable
     */
    public static Drawable getDrawableFromAssets(Context context, String fileName) {
        Drawable image = null;
        AssetManager am = context.getAssets();
        try {
            // Drawable.createFromStream gives null for data that is not a decodable image; a
            // missing asset is printed and also gives null.
            InputStream is = am.open(fileName);
            image = Drawable.createFromStream(is, "");
            is.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

        return image;
    }

    /**
     * 
     * @Title: getDrawableFromSDCard
     * @Description: 从sdcard获取图片资源
     * @param context
     *            当前上下文
     * @param fileName
     *            文件名
     * @return 返回获取到的Drawable
     */
    public static Drawable getDrawableFromSDCard(Context context, String fileName) {
        Drawable image = null;
        // The two %s slots take the value from CommonUtil.getPackpageName(context) and then
        // fileName, giving external storage root / that value / datasource/module/module /
        // fileName.
        String sdCardPath = Environment.getExternalStorageDirectory() + "/%s/datasource/module/module/%s";
        String filePath = String.format(sdCardPath, CommonUtil.getPackpageName(context), fileName);
        File file = new File(filePath);
        // A missing file and an undecodable file both give null; neither case throws.
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(filePath);
            if (bmp != null) {
                image = new BitmapDrawable(bmp);
            }
        }

        return image;
    }

    /**
     * 
     * @Title: getImageByUrl
     * @Description: 通过提供的url取到需要的图片
     * @param context
     *            上下文
     * @param imagURL
     *            url
     */
    public static Drawable getImageByUrl(Context context, String imagURL) {
        Drawable drawable = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(imagURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5000 ms; a timeout is an exception that the
            // catch below turns into null.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setRequestMethod("GET");
            // Any status other than 200 skips decoding and returns null.
            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                inputStream = urlConnection.getInputStream();
                drawable = Drawable.createFromStream(inputStream, "");
            }
        } catch (Exception e) {
            drawable = null;
        } finally {
            // The stream is closed before the connection is disconnected, and both run whether
            // decoding succeeded or failed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                System.out.println("getImageByUrl" + e.getMessage());
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return drawable;

    }

    /**
     * 
     * @Title: getRoundCornerImage
     * @Description: 获取圆角图
     * @param @param context
     * @param @param assets
     * @param @param roundPixels
     * @param @return
     * @return Bitmap 返回Bitmap
     */
    public static Bitmap getRoundCornerImage(Context context, int assets, int roundPixels) {
        Bitmap bitmap = null;
        try {
            // Any exception, including ClassCastException for a non-bitmap drawable, is swallowed
            // silently and null is returned.
            return getRoundCornerImage(((BitmapDrawable) context.getResources().getDrawable(assets)).getBitmap(), roundPixels);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 
     * @Title: getRoundCornerImage
     * @Description: 获取圆角图
     * @param @param bitmap
     * @param @param roundPixels
     * @param @return
     * @return Bitmap 返回Bitmap
     */
    public static Bitmap getRoundCornerImage(Bitmap bitmap, int roundPixels) {
        try {
            // A transparent canvas of the source's size first receives a filled rounded rectangle,
            // which becomes the mask the picture is clipped to.
            Bitmap backgroundBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBmp);
            Paint paint = new Paint();

            int color = 0xFFF1D9C3;
            paint.setColor(color);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            // roundPixels is both the x and the y corner radius; 0 gives square corners.
            canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

            // SRC_ATOP draws the picture only where the rounded rectangle already has alpha, so
            // corner pixels stay transparent. Wherever the picture itself is transparent, the fill
            // colour 0xFFF1D9C3 shows through.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            // A null source rect and a full-size destination rect draw the whole picture at 1:1.
            canvas.drawBitmap(bitmap, null, rect, paint);

            return backgroundBmp;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * 
     * @Title: loadImageFromUrl
     * @Description: 加载URL中图片（仅限jpg、png、gif）
     * @param @param url 图片路径
     * @param @return Drawable 返回Drawable
     */
    public static Drawable loadImageFromUrl(String url) {
        System.out.println(url);
        Drawable drawable = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            // The extension test is a substring check on the lowercased URL, so ".../x.png?size=2"
            // passes. A URL with no .jpg, .png or .gif anywhere returns null without connecting. A
            // null url throws NullPointerException to the caller, since only MalformedURLException
            // and IOException are caught.
            if (url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".png") || url.toLowerCase().contains(".gif")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                connection.setRequestMethod("GET");
                // Only HTTP 200 is decoded; other statuses end in null after the finally block
                // releases the connection.
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    input = connection.getInputStream();
                    drawable = Drawable.createFromStream(input, "");
                }
            }
        } catch (MalformedURLException e) {
            drawable = null;
        } catch (IOException e) {
            drawable = null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                System.out.println("AsyncImageLoader:loadImageFromUrl---->" + e.getMessage());
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return drawable;
    }

    /**
     * 
     * @Title: saveBitmap
     * @Description: 以当前时间为文件名将bitmap保存到SD卡根目录
     * @param @param context
     * @param @param bitmap 被保存的bitmap
     * @param @return
     * @return String 返回保存路径，失败时返回"保存失败"
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // Returns the written path, or the literal "保存失败" on any failure, so callers compare
        // against that string.
        String filename = "保存失败";
        try {
            // The name is the text returned by DateTimeUtil.getDateTime followed by .png, placed
            // directly in the external storage root.
            filename = Environment.getExternalStorageDirectory().toString() + "/" + DateTimeUtil.getDateTime() + ".png";
            File f = new File(filename);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream fos = new FileOutputStream(f);
            // PNG is lossless, so the quality argument 100 does not change the output.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
            } else {
                // A failed compress still leaves the created file on disk; only the returned value
                // reports the failure.
                filename = "保存失败";
            }
            fos.close();
        } catch (Exception e) {
            // Any exception, such as a missing storage directory or no write access, reports the
            // same failure text.
            filename = "保存失败";
        }
        return filename;
    }
    /**
     * 
     * @Title: saveBitmap 
     * @Description: 将bitmap保存到指定路径
     * @param @param context
     * @param @param bitmap		被保存的bitmap
     * @param @param filePath	文件路径
     * @param @return    
     * @return String    返回保存路径，失败时返回"保存失败"
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String filePath) {
        // Exceptions are swallowed, so a bad path or a missing parent folder also returns the
        // failure text.
        String filename = "保存失败";
        try {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream fos = new FileOutputStream(f);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
                // Reached only when the bitmap was written; the given path is returned unchanged.
                filename = filePath;
            }
            fos.close();
        } catch (Exception e) {
        	
        }
        return filename;
    }

    /**
     * 
     * @Title: zoomImage
     * @Description: 缩放图片
     * @param bgimage
     * @param newWidth
     * @param newHeight
     * @return Bitmap 返回Bitmap
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // The two scales are independent, so the aspect ratio is not kept: a 200x100 image zoomed
        // to 50x50 uses factors 0.25 and 0.5.
        float scaleHeight = ((float) newHeight) / height;

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The whole source is mapped through the matrix with filtering on, so the output is about
        // newWidth by newHeight after rounding.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap;
    }
}
