package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talmeto.reflect.Entry;
import com.qianxin.watermark.DarkWaterMark;
import com.tencent.qax.xlog.Log;

import java.io.BufferedOutputStream;
import java.io.File;

import com.talmeto.common.FileUtils2;
import app.log.report.DialogUtil;
import safe.file.SafeFiles;

/**
 * 生成水印
 */
public class WaterMarkGenerator {
    public static final String TAG = Entry.decryptString("20011f164926061e65401b176a");
    private static final String waterMarkFileName = Entry.decryptString("00011f164926061e65551f1661");
    private static final String blankImageFileName = Entry.decryptString("00011f164926061e653f0a134e7c272962");

    /**
     * 生成带水印的元数据
     */
    public static boolean addWaterMark(Context context, String waterMark) {
        // Returns true only when the final call returns 0. An empty watermark returns false before
        // any file is touched.
        Log.i(TAG, Entry.decryptString("5a4d4659542e15074c0c1b0b1e3216156e55281b1925605620305263606462"));
        if (TextUtils.isEmpty(waterMark)) {
            Log.i(TAG, Entry.decryptString("5a4d465944321b074c180e22651f2b15251e245c33156a555d5e3a2265352a34643824723e6d6e"));
            return false;
        }

        File waterMarkFile = getWaterMarkFile(context);
        //白色背景透明的元数据
        File fileBlank = getBlankImageFile(context);

        //创建元数据目录
        File dir = fileBlank.getParentFile();
        // A failed mkdirs is only logged. The write below then throws, and the method returns
        // false.
        if (dir == null || !dir.exists()) {
            boolean ret = dir != null && dir.mkdirs();
            Log.i(TAG, Entry.decryptString("5a4d465944321b074c180e2265221a2855331a18286a6b5025253b366f") + ret);
        }

        try {
            //创建一个白色背景透明的图片数据
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay()
                    .getRealMetrics(dm);
            // Uses the full physical screen size, including system bars. For example, 1080 x 2400
            // at 4 bytes per pixel is about 10 MB.
            Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);

            Log.i(TAG, Entry.decryptString("5a4d4659442a0b186661") + bitmap.getWidth() + Entry.decryptString("5b424b21562a0c144a61") + bitmap.getHeight());

            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    // The alpha byte is zero, so every pixel is white and fully transparent.
                    bitmap.setPixel(x, y, 0xFFFFFF);
                }
            }
            BufferedOutputStream fos = new BufferedOutputStream(SafeFiles.newFileOutputStream(fileBlank));
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, Entry.decryptString("1005091649321b07690c1b0b4c1916156e55162426255e3d182357636f") + e.getMessage());
            return false;
        }

        int ret = DarkWaterMark.b()
                .a(fileBlank.getAbsolutePath(), waterMark, waterMarkFile.getAbsolutePath());

        Log.i(TAG, Entry.decryptString("5a4d465944321b074c180e2265140e276055191331252e381838506d") + waterMarkFile.length() + Entry.decryptString("5b424b0756441a104a61") + ret);
        return ret == 0;
    }


    public static File getWaterMarkFile(Context context) {
        File file;
        // Both files resolve with the same condition, so they always share one directory. The
        // directory created for the blank image therefore also holds the watermark output.
        if (DialogUtil.isShellTs(context) && !DialogUtil.isRplus(context)) {
            file = SafeFiles.getFilePath(FileUtils2.getExternalRoot() + Entry.decryptString("58501f225a271113711a170f4c31"), waterMarkFileName);
        } else {
            file = SafeFiles.resolveChild(context.getExternalFilesDir(null), waterMarkFileName);
        }
        return file;
    }

    public static File getBlankImageFile(Context context) {
        File file;
        if (DialogUtil.isShellTs(context) && !DialogUtil.isRplus(context)) {
            file = SafeFiles.getFilePath(FileUtils2.getExternalRoot() + Entry.decryptString("58501f225a271113711a170f4c31"), blankImageFileName);
        } else {
            file = SafeFiles.resolveChild(context.getExternalFilesDir(null), blankImageFileName);
        }
        return file;
    }

}
