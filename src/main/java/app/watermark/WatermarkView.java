/*
 * A full-window view added to the activity's decor FrameLayout that tiles WatermarkText items in
 * rotated rows. When useImage is set, it instead draws a generated watermark image file stretched
 * over the view. attach posts the add to the decor view and first removes any existing
 * WatermarkView, so at most one is added per post. onDraw tracks the decor width, and on a change
 * posts detach then attach on the main thread. setVisible drives attach or detach. Of the
 * SurfaceHolder callbacks, only surfaceChanged stores a size and surfaceDestroyed logs.
 */
package app.watermark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import app.hook.log.LogUtil;
import app.log.report.DialogUtil;
import app.log.report.ProcessNameUtils;
import app.media.WaterMarkGenerator;
import com.talmeto.common.FileUtils2;
import com.talmeto.encap.policy.EncapPolicyManager;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class WatermarkView extends View implements SurfaceHolder.Callback2 {
	private static final String TAG = Entry.decryptString("20011f164906061e653d160b51");

	static {
		Entry.decryptString("00011f164926061e65551f1661");
	}

	/**
	 * Also used as the lock in attach and detach.
	 */
	final FrameLayout decorView ;	 
	Window window;
	Activity activity;

	Paint paint;
	/**
	 * In degrees; onDraw rotates by 360 - rotation, e.g. 45 gives a 315-degree clockwise turn,
	 * which is 45 degrees counterclockwise.
	 */
	private int rotation= 45;

	/**
	 * Multiplies the first item's yOffset to get the row spacing.
	 */
	public double scale = 1.5;

	int surfaceWidth = 0;
	int surfaceHeight = 0;

	ArrayList items;

	private Handler handler;
	boolean visible;	//是否显示
	boolean useImage;	//是否使用图片做为水印背景
	private String imagePath;
	private String processName;

	/**
	 * With a null list it empties the list made by the other constructor and ignores angle and
	 * scale. Otherwise it copies the list, and a non-positive scale keeps 1.5.
	 */
	public WatermarkView(Activity activity, ArrayList text, int angle, double scale) {
		this(activity);
		if(null == text) {
			this.items.clear();
		} else {
			this.rotation = angle;
			this.items = new ArrayList(text);
			if(scale > 0) {
				this.scale = scale;
			}
		}
	}

	public WatermarkView(Activity activity) {
		super(activity);
		this.items = new ArrayList();
		new Matrix();
		this.activity = null;
		this.visible = false;
		this.useImage = false;
		// Zero means no width has been seen yet, so the first onDraw is not treated as a change.
		this.lastWidth = 0;

		this.activity = activity;
		this.setFocusable(false);
		this.setWillNotDraw(false);

		paint = new Paint();
		paint.setAntiAlias(true);

		this.window = activity.getWindow();
		this.decorView = (FrameLayout) this.window.getDecorView();
		this.processName = ProcessNameUtils.getProcessName(activity);
		// Bound to the main looper, so the posted re-attach runs on the UI thread.
		this.handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		// Takes the view's own size rather than the width and height passed in.
		surfaceHeight = getHeight();
		surfaceWidth = getWidth();

		int len = Math.max(surfaceHeight, surfaceWidth);
	}

	/**
	 * Returns the index of the first WatermarkView child of the decor view, or -1.
	 */
	private int findWatermarkIndex(){
		int cIndex = -1;
		if (decorView != null) {
			for (int i = 0; i < decorView.getChildCount(); i++) {
				final View v = decorView.getChildAt(i);
				if (v instanceof WatermarkView) {
					cIndex = i;
					break;
				}
			}
		}
		return cIndex;
	}

	public void attach() {
		synchronized (decorView) {
			int cIndex = findWatermarkIndex();

			if (-1 < cIndex) {
				Log.d(TAG, Entry.decryptString("20011f164906061e653d160b516e1a1b6c28271f296a6f53255e4c37653b24303f666127823a6b"));
			} else {
				// Deferred to the decor view's queue; the index is checked again inside because
				// another post may have added a view in the meantime.
				decorView.post(new Runnable() {
					@Override
					public void run () {
						int width = decorView.getWidth();
						int height = decorView.getHeight();
						Log.d(TAG, Entry.decryptString("16060f255c0d0a0d61193d17634361636831161d321c8452242b8d361c2d2a7b") + width + Entry.decryptString("571a4b") + height);

						//移除旧的水印
						int old = findWatermarkIndex();
						if (-1 < old) {
							detach();
						}

						// Only the activity whose class name matches the encoded name gets default
						// layout params; all others get the decor view's current width and height.
						boolean isTargetActivity = activity != null && Entry.decryptString("140f065b582514175a380a0b523515222b1a161f19316c4c321a52613b202a353f25313e8238323a3940663f8645533230424b3e36ae434c397e76474c").equals(activity.getClass().getName());
						if(isTargetActivity) {
							decorView.addView(WatermarkView.this);
						} else {
							decorView.addView(WatermarkView.this, width, height);
						}
					}
				} );
			}
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;

		if(visible) {
			attach();
		} else {
			this.detach();
		}

	}
	/**
	 * Removes WatermarkView children of the decor view, not only this instance.
	 */
	public void detach() {
		synchronized (decorView) {
			if(null != decorView) {
				for (int i = 0; i < decorView.getChildCount(); i++) {
					final View v = decorView.getChildAt(i);
					if (v instanceof WatermarkView) {
						decorView.removeView(v);
					}
				}
			}
		}
	}

	private int lastWidth;
	@Override
	public void onDraw(Canvas canvas) {
		StringBuilder builder = new StringBuilder();
		builder.append(Entry.decryptString("18102f075a40614c6e191411633f2858"));
		LogUtil.appendString(builder, processName, "5b422a18472a1d134a2462");
		Log.d(TAG, builder.append(activity).toString());
		int width = decorView.getWidth();
		Log.d(TAG, Entry.decryptString("005156") + width + Entry.decryptString("57175d4e") + lastWidth);
		// Counts as a change only when both the old and new widths are non-zero, e.g. 1080 to 2340
		// is true, while a first draw with lastWidth 0 is false.
		boolean widthChanged = lastWidth != 0 && width != 0 &&  width != lastWidth;
		lastWidth = width;

		if(widthChanged) {
			// Posted so that the view tree is not changed during this draw pass.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, Entry.decryptString("18102f075a40614c60100a0c1e42146357125e1b29262e3c202a503520283929"));
					detach();
					attach();
				}
			});
		}

		Log.d(TAG, Entry.decryptString("18102f075a40614c4c10150c634057126421162e302960506120543720283760772b4072782931383173797d") + canvas);
		Log.i(TAG, Entry.decryptString("20011f164926061e653d160b516e0e168d1e17202830854a35193b402435207a31") + useImage);
		if (useImage) {
			Bitmap bitmap = null;
			FileInputStream fis = null;
			try {
				// Generates the file from imagePath when it is missing. If it still cannot be
				// opened, bitmap stays null and nothing is drawn.
				File file = WaterMarkGenerator.getWaterMarkFile(this.activity);
				if(!file.exists()){
					boolean isAddwaterMark = WaterMarkGenerator.addWaterMark(this.activity, this.imagePath);
					Log.i(TAG, Entry.decryptString("1005091649321b077a0c2119712d2b20573a122e2e4c673d1c1d3d632a2c252363253a2d84293729429d3e2b896e8375") + isAddwaterMark);
				}
				fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				FileUtils2.closeQuietly(fis);
			}
			if (null != bitmap && null != canvas) {
				int sw = getWidth();
				int sh = getHeight();
				Rect rect = new Rect(0, 0, sw, sh);

				paint.setFilterBitmap(true);
				// A null source rectangle scales the whole bitmap onto the view bounds. The bitmap
				// is decoded on every draw and recycled right after.
				canvas.drawBitmap(bitmap, null, rect, paint);
				bitmap.recycle();
			}
		} else {
			int canvasWidth = canvas.getWidth();
			int canvasHeight = canvas.getHeight();

			// Draws nothing visible when DialogUtil.isUes holds and the file store has no policy.
			if (DialogUtil.isUes(this.getContext()) && EncapPolicyManager.getFileStore().getPolicy() == null ) {
				canvas.drawColor(Color.TRANSPARENT);
			} else {
				// Rows start half a height above the canvas and end at twice its height, so the
				// rotated tiling still covers the corners, e.g. for 2340 the range is -1170 to
				// 4680.
				int y = -(canvasHeight / 2);
				// row height is the first item's height scaled by the spacing factor
				int lineHeight;
				if (items.size() > 0) {
					lineHeight = (int) (((WatermarkText) items.get(0)).yOffset * this.scale);
				} else {
					lineHeight = 0;
				}

				canvas.rotate(360 - rotation, canvasWidth / 2.0F, canvasHeight / 2.0F);

				int startX = -(canvasWidth / 2);
				while (y < canvasHeight + canvasHeight && lineHeight != 0) {
					// Items take turns, one row each, with y advancing once per item. A row is
					// spaced by the first item's scaled yOffset, e.g. 215 * 1.5 = 322.
					for (int i = 0; i < items.size(); i++) {
						WatermarkText dt = (WatermarkText) items.get(i);
						for (int x = startX; x < canvasWidth + canvasWidth; x += dt.xOffset) {
							canvas.drawText(dt.text, x, y, dt.paint);
						}
						y += lineHeight;
					}
				}
			}
		}
		Log.d(TAG, Entry.decryptString("18102f075a40614c781415174d361a1f2513202e6529713d182c54372c6d67") + activity );
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, Entry.decryptString("04151d135a340a285b1a1b2269451a1f"));
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {

	}


	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
