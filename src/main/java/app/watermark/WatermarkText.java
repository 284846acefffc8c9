/*
 * Describes one line of watermark text: its Paint and the step sizes used to tile it. The
 * two-argument constructor first measures the text, then builds a bold, anti-aliased, translucent
 * Paint. measure sets xOffset (the horizontal step between copies) and yOffset (the row height),
 * each with half the padding added. WatermarkView reads text, paint and yOffset. setColor and
 * setTextSize keep an existing paint in step with the fields. The no-argument constructor leaves
 * paint null and both offsets at zero.
 */
package app.watermark;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import app.hook.log.LogUtil;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

public class WatermarkText {
	private static final String TAG = Entry.decryptString("20011f164906061e65");
	public Paint paint;
	public String text = TAG;
	public int textSize = 100;
	/**
	 * ARGB with alpha byte 0x30, so the grey text is mostly transparent.
	 */
	private int color = 0x30888888;
	private int angle = 45;//旋转角度
	private int horizontalPadding = 180;//水平间距
	private int verticalPadding = 180;//垂直间距
	/**
	 * Used here only by equals and toString, not by measure.
	 */
	private double spacing = 1.5;
	int xOffset;
	int yOffset;
	Bitmap bitmap = null;
	boolean enabled = true;

	public WatermarkText() {

	}

	public WatermarkText(String text, int textSize) {
		this.text = text;
		this.textSize = textSize;
		// measure uses its own Paint, so it can run before this.paint exists.
		measure();
		paint = new Paint();
		paint.setStrokeWidth(3);
		paint.setTextSize(textSize);

		paint.setFakeBoldText(true);
		paint.setColor(color);

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);

		paint.setAntiAlias(true);

	}

	/**
	 * 计算字宽、字高
	 */
	private void measure() {
		String text = this.text;
		int textSize = this.textSize;

		Paint paint = new Paint();
		Rect r = new Rect();
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, text.length(), r);
		// Step between copies on a row, e.g. bounds left 2 and width 300 give 2 + 300 + 15 = 317,
		// then 317 + 180/2 = 407.
		xOffset = r.left + r.width() + 15;

		if (horizontalPadding > 0) {
			xOffset += horizontalPadding / 2;
			StringBuilder builder = new StringBuilder();
			builder.append(Entry.decryptString("1e100205642a0b1866614f"));
			LogUtil.appendInt(builder, xOffset, "594206295a2d0b13600e37154c35212a6b6a");
			Log.d(TAG, builder.append(horizontalPadding).toString());
		}

		textSize = this.textSize;
		paint = new Paint();
		paint.setTextSize(textSize);

		Paint.FontMetrics fm = paint.getFontMetrics();
		// descent minus top covers the full glyph height. For example, top -95.3 and descent 25.1
		// give ceil(120.4) = 121, plus 4 = 125, plus 90 = 215.
		yOffset = (int) Math.ceil(fm.descent - fm.top) + 4;

		if (verticalPadding > 0) {
			yOffset += verticalPadding / 2;
			StringBuilder builder = new StringBuilder();
			builder.append(Entry.decryptString("1e100205832e0e09661f6950"));
			LogUtil.appendInt(builder, yOffset, "5b4206295a2d0b13600e3d0b4c420e2664196e");
			Log.d(TAG, builder.append(verticalPadding).toString());
		}
	}

	public void setColor(int color){
		this.color = color;
		if(this.paint != null){
			this.paint.setColor(color);
		}
	}

	/**
	 * Re-measures so that xOffset and yOffset follow the new size.
	 */
	public void setTextSize(int sz){
		this.textSize = sz;
		measure();
		if (this.paint != null) {
			this.paint.setTextSize(sz);
		}

	}

	/**
	 * Compares text and style fields only; offsets, paint, bitmap and enabled are ignored. If any
	 * field differs, falls back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if(null == o) return false;

		WatermarkText wtx = (WatermarkText) o;
		if(null != this.text && this.text.equals(wtx.text) 
				&& this.textSize == wtx.textSize
				&& this.color == wtx.color
				&& this.angle == wtx.angle
				&& this.spacing == wtx.spacing
				&& this.horizontalPadding == wtx.horizontalPadding
				&& this.verticalPadding == wtx.verticalPadding
				) {
			return true;
		}

		return super.equals(o);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		LogUtil.appendTexts("20011f164906061e6522", builder, "1a23081b472e15186d1f211768336262");
		LogUtil.appendStringAndChar(builder, this.text, '\'', "5b4206335c271b3d67210a63");
		LogUtil.appendInt(builder, this.textSize, "5b4206335c271b2d611714221b");
		LogUtil.appendInt(builder, this.color, "5b4206335c271b294c0c0b17633c2b58");
		LogUtil.appendInt(builder, this.angle, "5b4206295a2d0b13600e37154c35212a6b6a");
		LogUtil.appendInt(builder, this.horizontalPadding, "5b4206295a2d0b13600e3d0b4c420e2664196e");
		LogUtil.appendInt(builder, this.verticalPadding, "5b4206245a3d0a1e6e0c16165289");
		builder.append(this.paint);
		builder.append(Entry.decryptString("5b4206245a3d0a1e830c21197c352b2864256e"));
		builder.append(this.bitmap);
		builder.append(Entry.decryptString("5b420624622d1b1413"));
		LogUtil.appendInt(builder, this.xOffset, "5b420641562a0c144a68");
		LogUtil.appendInt(builder, this.yOffset, "5b420208683d0618670a62");
		LogUtil.appendBoolean(builder, this.enabled, "5b42063d62270a3d4e0c100b8b41130f6c251f1f60");
		return builder.append(this.spacing).append('}').toString();
	}
}
