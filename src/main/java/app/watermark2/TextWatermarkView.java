package app.watermark2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import app.hook.log.LogUtil;
import com.talmeto.encap.policy.PolicyItem;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TextWatermarkView extends WatermarkView {

    private static final String TAG = Entry.decryptString("390f1d1e5a253c0b4a1021335f4010316c1228");

    private Paint paint;
    private WatermarkLayout layout = null;

    public TextWatermarkView(Context context) {
        super(context);
    }

    private List buildLines(PolicyItem policy) {
        List result = new ArrayList<>();

        String title = policy.getTitle();
        if (!TextUtils.isEmpty(title))
            result.add(title);

        String description = policy.getDescription();
        if (!TextUtils.isEmpty(description))
            result.add(description);

        String name = null;
        if (!TextUtils.isEmpty(name))
            result.add(name);

        String token = policy.getToken();
        if (!TextUtils.isEmpty(token) && policy.getOrder() > 0 && policy.getOrder() < 12){
            result.add(token.substring(Math.max(0, token.length() - policy.getOrder())));
        }

        String url = policy.getUrl();
        if (!TextUtils.isEmpty(url))
            result.add(url);

        if (policy.isEnabled())
            result.add(currentDate());

        String category = policy.getCategory();
        if(!TextUtils.isEmpty(category)){
            String[] lines = category.split(Entry.decryptString("57"));
            for (String line : lines){
                result.add(line);
            }
        }

        return result;
    }

    // Joins all parts into a single line; the separator is passed still encoded.
    private List buildText(PolicyItem policy) {
        StringBuilder sb = new StringBuilder();
        String title = policy.getTitle();
        if (!TextUtils.isEmpty(title))
            LogUtil.appendDecoded(sb,title,"57");

        String description = policy.getDescription();
        if (!TextUtils.isEmpty(description))
            LogUtil.appendDecoded(sb,description,"57");

        String name = null;
        if (!TextUtils.isEmpty(name))
            LogUtil.appendDecoded(sb,name,"57");

        String token = policy.getToken();
        if (!TextUtils.isEmpty(token) && policy.getOrder() > 0 && policy.getOrder() < 12){
            sb.append(token.substring(Math.max(0, token.length() - policy.getOrder())));
            sb.append(Entry.decryptString("57"));
        }

        String url = policy.getUrl();
        if (!TextUtils.isEmpty(url))
            LogUtil.appendDecoded(sb,url,"57");

        if (policy.isEnabled())
            LogUtil.appendDecoded(sb,currentDate(),"57");

        String category = policy.getCategory();
        if(!TextUtils.isEmpty(category))
            LogUtil.appendDecoded(sb,category,"57");

        return Collections.singletonList(sb.toString());
    }

    private String currentDate() {
        Date current = new Date(System.currentTimeMillis());
        DateFormat format = new SimpleDateFormat(Entry.decryptString("0e1912121e06324f5a0f4f38868812281f2824"), Locale.getDefault());
        return format.format(current);
    }

    // Builds an ARGB color from a transparency percentage and an RGB hex string.
    private int alphaColor(int inAlpha, String rgbHex) {
        Log.d(TAG, Entry.decryptString("03140a1b4841061e5b15102714") + inAlpha + Entry.decryptString("5703081d5c43614c") + rgbHex);
        String alphaHex = Entry.decryptString("3128");
        if (inAlpha > 0) {
            if (inAlpha <= 255) {
                int alpha = (int) ((100 - inAlpha) / 100.0 * 255.0);
                if (alpha > 255)
                    alpha = 255;
                if (alpha < 0)
                    alpha = 0;
                alphaHex = Integer.toHexString(alpha);

                if (alphaHex.length() == 1) {
                    alphaHex = Entry.decryptString("47") + alphaHex;
                }
            } else {
                alphaHex = Entry.decryptString("3128");
            }
        }
        String colorHex = rgbHex.replace(Entry.decryptString("54"), "");
        String color = Entry.decryptString("54") + alphaHex + colorHex;

        int ret = 0xff888888;
        try {
            ret = Color.parseColor(color);
        } catch (Exception e) {
            Log.e(TAG, Entry.decryptString("07011d08567108116216216a") + color + Entry.decryptString("57080a225f67"), e);
        }
        return ret;
    }

    @Override
    public void setPolicy(PolicyItem policy) {
        Log.d(TAG, Entry.decryptString("04051f5977321b0b14") + policy);

        WatermarkLayout layout = null;

        if (policy == null) {
            this.layout = null;
            this.paint = null;
            invalidate();
            return;
        }

        try {
            int alpha = policy.getPriority();
            String lineColor = policy.getLabel();
            int lineColorInt = alphaColor(alpha, lineColor);

            List distinctLines;
            if (policy.getLimit() == 0){
                distinctLines = buildText(policy);
            } else {
                distinctLines = buildLines(policy);
            }
            if (distinctLines.size() == 0) {
                this.layout = null;
                this.paint = null;
                invalidate();
                return;
            }

            double ratio = policy.getWeight();
            int textSize = policy.getLevel();
            textSize *= getContext().getResources().getDisplayMetrics().scaledDensity;

            Paint w = new Paint();
            w.setTextSize(textSize);
            Paint.FontMetrics fm = w.getFontMetrics();
            int lineHeight = (int) Math.ceil(fm.descent - fm.top) + 4;

            int pitch = 90;
            int spacing = lineHeight + pitch;

            List widths = new ArrayList();
            for (Object i : distinctLines) {
                String line = (String) i;
                Paint p = new Paint();
                Rect rc = new Rect();
                p.setTextSize(textSize);
                p.getTextBounds(line, 0, line.length(), rc);

                widths.add(rc.width() + 15);
            }

            layout = new WatermarkLayout(ratio, distinctLines, lineColorInt, spacing, widths, textSize,policy.getSize());
        } catch (Exception e) {
            Log.e(TAG, Entry.decryptString("07011d0856711c0b4a1021506b2d292e25111230246a744a182297"), e);
        }

        this.layout = layout;
        if (this.layout == null) {
            this.paint = null;
        } else {
            this.paint = new Paint();
            this.paint.setColor(this.layout.color);
            this.paint.setTextSize(this.layout.textSize);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.paint == null || this.layout == null || this.layout.lines.size() == 0) {
            canvas.drawColor(0);
            return;
        }

        int width = getWidth();
        int height = getHeight();
        int x = -(int) (width / 2);
        int y = -(int) (height / 2);

        int pitch = (int) (this.layout.lineSpacing * this.layout.ratio);

        canvas.rotate(360 - this.layout.angle, width / 2.0f, height / 2.0f);

        // Tile the rotated text over twice the view size so the corners stay covered.
        while (y < (height + height)) {
            if (pitch == 0)
                break;

            for (int i = 0; i < this.layout.lines.size(); i++) {
                String line = (String) this.layout.lines.get(i);
                int xx = x;
                while (xx < (width + width)) {
                    canvas.drawText(line, xx, y, this.paint);
                    xx += ((Integer) this.layout.widths.get(i)) + 90;
                }
                y += pitch;
            }
        }
    }

    private static final class WatermarkLayout {
        final double ratio;
        final List lines;
        final int color;
        final int lineSpacing;
        final List widths;
        final int textSize;
        final int angle;

        WatermarkLayout(double ratio, List lines, int color, int spacing, List widths, int textSize,int angle) {
            this.ratio = ratio;
            this.lines = lines;
            this.color = color;
            this.lineSpacing = spacing;
            this.widths = widths;
            this.textSize = textSize;
            this.angle = angle;
        }
    }
}
