package app.watermark2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.talmeto.common.FileUtils2;
import app.log.report.DialogUtil;
import com.talmeto.encap.policy.PolicyItem;
import com.talmeto.reflect.Entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageWatermarkView extends WatermarkView {

    Paint paint;

    private String imageDir;
    private static final String imageFileName = Entry.decryptString("00011f164926061e65551f1661");

    public ImageWatermarkView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void setPolicy(PolicyItem policy) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = null;
        try {
            if(DialogUtil.isRplus(getContext())){
                imageDir = getContext().getExternalFilesDir(null)+Entry.decryptString("58501f225a271113711a170f4c31");
            } else{
                imageDir = FileUtils2.getDir()+Entry.decryptString("58501f225a271113711a170f4c31");
            }
            File path = new File(imageDir, imageFileName);
            InputStream input = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(input);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (canvas == null || bitmap == null)
            return;

        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, null, bounds, paint);
        bitmap.recycle();
    }


}
