/*
 * Turns a policy Bundle into a list of WatermarkText items with angle, scale and image settings,
 * and places a WatermarkView over an activity's window. The manager is a single shared object, and
 * its entry points are lifecycle calls to onActivityState and local broadcasts caught by
 * OverlayReceiver. The receiver rereads the policy through DialogUtil, and scheduleShow loads it
 * and posts show 500 ms later on the handler. loadFromBundle rebuilds items from the bundle. show
 * compares those items with the current overlayView and builds a new view only when they differ,
 * so a load must come before a show. The static pendingBundle, the items list, both views and
 * activityRef are shared by all these paths.
 */
package app.watermark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.hook2.ActivityHookManager;
import app.hook.log.LogUtil;
import t.j.s.s.d.k.provider.KnownStrings;
import app.log.report.DialogUtil;

public class OverlayManager {
    private static final String logTag = Entry.f("20011f164906061e65380e165f331a15");
    public static final String actionPrimary = Entry.f("141049185c26551e5b0d210b4d3655126421162e");
    public static final String actionSecondary = Entry.f("140f065b5e2809136210550b6b39552c6b21161a1970802e475030563d525c3f854160");
    /**
     * Filled lazily by getInstance through double-checked locking; volatile makes a thread that
     * sees a non-null value also see a fully built object.
     */
    private static volatile OverlayManager instance;

    /**
     * Static and shared by every path. loadFromBundle and the non-ShellTs branch of
     * onActivityState set it, and reset clears it. readSavedBundle and show read it for useImage
     * and the image path.
     */
    private static Bundle pendingBundle;
    private boolean enabled = false;
    /**
     * The default of 45 lasts until a bundle carries an inclination value; after that it keeps the
     * last parsed number, because a null inclination leaves it as it is.
     */
    private int angle = 45;
    /**
     * Replaced only by a positive spacing. A missing key reads as 0.0, which keeps the previous
     * value rather than going back to 1.5, since the singleton lives on between loads.
     */
    private double scale = 1.5;
    /**
     * Rebuilt by every successful loadFromBundle and handed to each WatermarkView built in show
     * and onActivityState.
     */
    ArrayList<WatermarkText> items = new ArrayList<>();

    boolean useImage = false;
    private FrameLayout decorView = null;

    // 挂载到组件的watermarkview，用于水印的管理：attach detach
    WatermarkView overlayView;
    /**
     * Used only by the non-ShellTs branch of onActivityState; show works with overlayView instead.
     */
    WatermarkView receiveView;
    OverlayReceiver receiver;

    private WeakReference<Activity> activityRef;
    private boolean initialized = false;
    /**
     * Becomes receiveView's tag, and the PAUSED case hides receiveView only when that tag is below
     * this value.
     */
    private int tagThreshold = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that first call must come from a thread with a Looper; scheduleShow's delayed show runs
     * there.
     */
    Handler handler = new Handler();

    /**
     * Set by OverlayReceiver from the intent extra (0 when absent), passed to show and stored as
     * the new view's tag.
     */
    int layoutMode = 0;


    private OverlayManager() {
        items.clear();
    }

    public static OverlayManager getInstance() {
        if (instance == null) {
            synchronized (OverlayManager.class) {
                if (instance == null) {
                    instance = new OverlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads one bundle into the shared state. The bundle is stored in pendingBundle before the
     * null check, so a null bundle also clears pendingBundle, empties items and disables. Every
     * key is read with Bundle defaults, so missing booleans are false, missing ints 0, missing
     * doubles 0.0 and missing strings null.
     */
    public void loadFromBundle(Activity activity, Bundle bundle) {
        try {
            pendingBundle = bundle;
            if (bundle != null) {
                boolean enabled = bundle.getBoolean(Entry.f("00011f164926061e65"));
                String attr0 = bundle.getString(Entry.f("02130e075d321207"));
                String attr1 = bundle.getString(Entry.f("070a081b56"));
                boolean showTime = bundle.getBoolean(Entry.f("03090616"));
                String attr3 = bundle.getString(Entry.f("14151c055c260e265b0f"));
                int fontSize = bundle.getInt(Entry.f("04091516"));
                String fontColor = bundle.getString(Entry.f("140f071c49"));
                int transparency = bundle.getInt(Entry.f("03140a1b4841061e5b151027"));
                String inclination = bundle.getString(Entry.f("10140a15622e1518"));
                String attr8 = bundle.getString(Entry.f("120d0a225f"));
                String attr9 = bundle.getString(Entry.f("03140a18603414085b"));
                int tailLength = bundle.getInt(Entry.f("070a081b56181b0b671744116941150f"));
                int showStyle = bundle.getInt(Entry.f("1b0909166c2614085b"));
                String attr12 = bundle.getString(Entry.f("13091c095f321e41600c120b"));
                double spacing = bundle.getDouble(Entry.f("04120a1856"));

                // Stored as read. The items below are built whether enabled is true or false;
                // callers decide whether to show them.
                this.enabled = enabled;
                // Items are cleared first. Any exception below (the parseInt of inclination, a color
                // parse) is caught at the end and leaves only the items added so far.
                items.clear();

                // pendingBundle was set to this same bundle a few lines above, so useImage comes
                // from the bundle being loaded.
                readSavedBundle();

                // A null inclination keeps the previous angle; a non-numeric one throws and ends
                // the load.
                if (inclination != null)
                    angle = Integer.parseInt(inclination);

                // The same color goes to every item built below and to the extra items from
                // addItemsFromBundle.
                int color = computeArgb(transparency, fontColor, activity);

                // -1 means no size was given, and items keep their own default size. For example,
                // fontSize 14 at scaledDensity 2.0 gives 28 px.
                int argbTextSize = -1;
                // A missing fontSize reads as 0 and keeps -1.
                if (fontSize > 0) {
                    android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    argbTextSize = (int) (dm.scaledDensity * fontSize);
                }

                if (spacing > 0) {
                    scale = spacing;
                }

                // With showStyle == 0 all fields are joined into one item; any other value makes one
                // item per non-empty field. Both branches use the same order: attr0, attr12,
                // attr9, attr1, attr8, time, attr3. show() compares items by position, so this
                // order matters.
                if (showStyle == 0) {
                    // 所有文字合并成一个水印项
                    String textString = "";
                    if (attr0 != null && !attr0.isEmpty()) {
                        // Each non-empty piece is followed by the same separator, so a joined
                        // string with any content also ends with one.
                        textString += attr0 + Entry.f("57");
                    }
                    if (attr12 != null && !attr12.isEmpty()) {
                        textString += attr12 + Entry.f("57");
                    }
                    if (attr9 != null && !attr9.isEmpty()) {
                        textString += attr9 + Entry.f("57");
                    }
                    if (attr1 != null && !attr1.isEmpty()) {
                        String text = attr1;
                        // Keeps only the last tailLength characters when tailLength is 1 to 11; for
                        // example "abcdef" with 3 gives "def". If attr1 is shorter than tailLength,
                        // it is kept whole.
                        if (tailLength > 0 && tailLength < 12)
                            text = text.substring(Math.max(0, text.length() - tailLength));
                        textString += text + Entry.f("57");
                    }
                    if (attr8 != null && !attr8.isEmpty()) {
                        textString += attr8 + Entry.f("57");
                    }
                    // The time is read once here, so the shown time stays as it was at load until
                    // the next load.
                    if (showTime) {
                        textString += currentTimeString() + Entry.f("57");
                    }
                    if (attr3 != null && !attr3.isEmpty()) {
                        textString += attr3 + Entry.f("57");
                    }

                    WatermarkText item = new WatermarkText(textString, 65);
                    item.setColor(color);
                    if (argbTextSize > 0)
                        item.setTextSize(argbTextSize);
                    items.add(item);
                } else {
                    // Each field gets the same color and optional size as in the joined case;
                    // empty and null fields add no item.
                    if (attr0 != null && !attr0.isEmpty()) {
                        WatermarkText item = new WatermarkText(attr0, 65);
                        item.setColor(color);
                        if (argbTextSize > 0)
                            item.setTextSize(argbTextSize);
                        items.add(item);
                    }

                    if (attr12 != null && !attr12.isEmpty()) {
                        WatermarkText item = new WatermarkText(attr12, 65);
                        item.setColor(color);
                        if (argbTextSize > 0)
                            item.setTextSize(argbTextSize);
                        items.add(item);
                    }

                    if (attr9 != null && !attr9.isEmpty()) {
                        WatermarkText item = new WatermarkText(attr9, 65);
                        item.setColor(color);
                        if (argbTextSize > 0)
                            item.setTextSize(argbTextSize);
                        items.add(item);
                    }

                    if (attr1 != null && !attr1.isEmpty()) {
                        String text = attr1;
                        if (tailLength > 0 && tailLength < 12)
                            text = text.substring(Math.max(0, text.length() - tailLength));
                        WatermarkText item = new WatermarkText(text, 65);
                        item.setColor(color);
                        if (argbTextSize > 0)
                            item.setTextSize(argbTextSize);
                        items.add(item);
                    }

                    if (attr8 != null && !attr8.isEmpty()) {
                        WatermarkText item = new WatermarkText(attr8, 65);
                        item.setColor(color);
                        if (argbTextSize > 0)
                            item.setTextSize(argbTextSize);
                        items.add(item);
                    }

                    if (showTime) {
                        // append timestamp
                        WatermarkText item = new WatermarkText(currentTimeString(), 65);
                        item.setColor(color);
                        if (argbTextSize > 0)
                            item.setTextSize(argbTextSize);
                        items.add(item);
                    }

                    if (attr3 != null && !attr3.isEmpty()) {
                        WatermarkText item = new WatermarkText(attr3, 65);
                        item.setColor(color);
                        if (argbTextSize > 0)
                            item.setTextSize(argbTextSize);
                        items.add(item);
                    }
                }

                // Extra texts come after all the field items, so in the joined style there are at
                // least two items when that text key is present.
                addItemsFromBundle(bundle, color, argbTextSize, showStyle);

                Log.d(logTag, Entry.f("20011f164906061e653b1414672f1e63601b121e312518") + enabled);
            } else {
                // A null bundle disables and empties items but leaves overlayView and the other
                // settings as they were.
                items.clear();
                enabled = false;
                Log.w(logTag, Entry.f("9ff0e096bcdf3c0b4a1021335f4010336a191a1d1ca5b2fa99ea10"));
            }
        } catch (Exception e) {
            // Any exception ends the load here. enabled, angle, scale and the items added so far
            // stay as they were when it was thrown.
            Log.w(logTag, Entry.f("1401071d1b3e17085f1f0a3d5f421a15881625154929624a611c4c1c2161"), e);
        }

    }

    /**
     * Builds a packed ARGB int. A transparency above 100, or at most 0 with no color, gives a
     * fixed constant. A negative transparency with a color parses a prefixed hex string directly.
     * Any value from 0 to 100 becomes an alpha byte from 0 to 255 placed over an RGB part.
     */
    private int computeArgb(int transparency, String showColor, Context context) {
        // && binds tighter than ||, so this reads as (transparency <= 0 and no color) or
        // transparency above 100. A transparency of 0 with a color still falls through to the
        // alpha branch.
        if (transparency <= 0 && showColor == null || transparency > 100)
            return 0x30888888;
        if (transparency < 0) {
            // AARRGGBB
            return Integer.parseInt(Entry.f("4452") + showColor, 16);
        } else {
            // In the two DialogUtil modes the percentage is inverted, so 30 becomes 70. Otherwise
            // transparency is used as given.
            int opacity = (DialogUtil.isUes(context) || DialogUtil.isOfflineMode()) ? 100 - transparency : transparency;
            // Worked example: transparency 30 in an inverted mode becomes 70, and 70 / 100 * 255 =
            // 178.5, which the cast truncates to 178.
            float alphaFloat = (float) opacity / 100.0f * 255.0f;
            int alphaInt = (int) alphaFloat;
            // toHexString does not pad, so the alpha is written after a leading 1 that is then
            // dropped: always two hex digits (10 gives "0a"), a full ARGB color string below.
            String alphaHex = Integer.toHexString(0x100 | alphaInt).substring(1);
            int alphaValue = alphaInt;

            if (showColor != null && !showColor.isEmpty()) {
                Log.d(logTag, Entry.f("140f071c49710e1d1e") + showColor + Entry.f("57424b21563926104e130e6a1e") + alphaValue + Entry.f("570a0e1111") + alphaHex);
                // Color.GRAY masked to its low 24 bits gives 0x888888. That value stays when
                // parsing below throws.
                int colorInt = Color.GRAY & 0xFFFFFF;
                try {
                    // In these two modes any occurrence of the prefix string is removed, not only
                    // a leading one. The computed alpha is then put in front and the whole string
                    // is parsed, so the result already carries the alpha in its top byte, and the
                    // OR below leaves it the same.
                    if (DialogUtil.isUes(context) || DialogUtil.isOfflineMode()) {
                        String extractColor = showColor;
                        String colorPrefix = Entry.f("54");
                        if(showColor.startsWith(colorPrefix)){
                            extractColor = showColor.replace(colorPrefix,"");
                        }
                        String colorWithAlpha = Entry.f("54") + alphaHex + extractColor;
                        Log.d(logTag, Entry.f("140f071c49710e1d1e") + colorWithAlpha);
                        colorInt = Color.parseColor(colorWithAlpha);
                    } else {
                        // The raw string is read as hex. If it has more than six digits, its upper
                        // bits are ORed with the alpha below rather than replaced by it.
                        colorInt = Integer.parseInt(showColor, 16);
                    }
                } catch (Exception e) {
                    // ignore parse error, use fallback color
                }
                // colorInt is RGB; combine with computed alpha
                return (alphaValue << 24) | colorInt;
            } else {
                // With no color given, alpha is placed over a fixed RGB value parsed from the
                // string here.
                int defaultHex = Integer.parseInt(Entry.f("4f5a53511379"), 16);
                return (alphaValue << 24) | defaultHex;
            }
        }
    }

    /**
     * Adds items from one more text key in the bundle, with the color and size worked out by the
     * caller. An empty or missing text adds nothing.
     */
    public void addItemsFromBundle(Bundle bundle, int color,
                                   int textSize, int showStyle) {

        // ── 从 bundle 里读取水印文字 ──────────────────
        String textString = bundle.getString(Entry.f("140f090556271b"));
        Log.i(logTag, Entry.f("00011f164926061e654b101568421a29516f53") + textString);
        if (TextUtils.isEmpty(textString)) {
            return;
        }

        // ── 分割并添加到 items ─────────────────────────────
        List<String> textList = Arrays.asList(textString.split(Entry.f("5b")));

        if (showStyle == 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : textList) {
                // The separator here is the raw literal, not a value passed through Entry.f like
                // the separators in loadFromBundle.
                LogUtil.appendWithSeparator(sb, s, "57");
            }
            // Arrays.asList returns a fixed-size list whose add throws
            // UnsupportedOperationException, so a new ArrayList holds the single joined text.
            textList = new ArrayList<>();
            ((ArrayList<String>) textList).add(sb.toString());
        }
        for (String text : textList) {
            WatermarkText item = new WatermarkText(text, 65);
            item.setColor(color);
            if (textSize > 0) {
                item.setTextSize(textSize);
            }
            items.add(item);
        }
    }



    /**
     * Also stores the window's decor in the decorView field. The decor must be a FrameLayout or
     * the cast throws, and only its direct children are checked.
     */
    private boolean hasOverlayInDecor(Activity activity) {
        Window window = activity.getWindow();
        decorView = (FrameLayout) window.getDecorView();
        if (decorView != null) {
            for (int idx = 0; idx < decorView.getChildCount(); idx++) {
                View child = decorView.getChildAt(idx);
                if (child instanceof WatermarkView) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new WatermarkView for the activity, hides it and calls detach. It changes neither
     * overlayView nor receiveView. reset, the disabled path of onActivityState and the receiver's
     * activity list use it.
     */
    private void showOverlay(Activity activity) {
        Log.d(logTag, Entry.f("0505061c452e2610623e0e1c634032245720491328171889201f411c3b203b372b66") + activity);

        WatermarkView watermarkView = new WatermarkView(activity);
        watermarkView.setVisible(false);
        watermarkView.detach();
    }

    /**
     * Changes useImage only when the key is present; a missing key keeps the previous value.
     */
    private void readSavedBundle(){
        if (pendingBundle != null) {
            String useImage = pendingBundle.getString(Entry.f("00011f164926061e651f262063"));
            if (useImage != null) {
                this.useImage = useImage.equals(Entry.f("46"));
            }
            Log.i(logTag, Entry.f("02120f1a472e3c0b4a1021135f40102f5c25166665") + useImage + Entry.f("5b420208832a0b085b153c0f5231294864271c67") + this.useImage);
        } else {
            Log.w(logTag, Entry.f("02120f1a472e3c0b4a1021135f40102f5c251666652d854a35193b402435204470322f72823b6b30457e43"));
        }
    }

    // 只移除水印WatermarkView
    public void reset() {
        // Both stored bundles are dropped, so a later show has no image path until a new bundle
        // arrives.
        ActivityHookManager.cachedBundle = null;
        pendingBundle = null;

        // activityRef is set only on RESUMED in the non-ShellTs branch. Without it nothing is
        // removed, and items and overlayView are kept in either case.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            Log.d(logTag, Entry.f("140e0e1a492006185b19320f4c37572466211a322c16577f61") + activity);
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            showOverlay(activity);
        } else {
            Log.d(logTag, Entry.f("140e0e1a492006185b19320f4c3757288622252e2830622a222a54391c3b2e6078376e24662e2f"));
        }
    }

    /**
     * layoutMode is stored as the new view's tag. The view is rebuilt unless it belongs to this same
     * activity and holds equal items in the same order.
     */
    public void show(Activity activity, int layoutMode) {
        boolean createNew = false;
        if (activity == null || activity.isFinishing()) {
            Log.w(logTag, Entry.f("12100a175f2e3c0b4a1021335f4010316c12286665486753182f551c232a671f7232273c8236428470") + activity);
            return;
        }

        // 再判断下每个item是否都一样
        if (overlayView == null || items == null || items.size() == 0
                || overlayView.activity == null || overlayView.activity != activity
                || overlayView.items == null || overlayView.items.size() == 0) {
            createNew = true;
        } else if (items.size() != overlayView.items.size()) {
            createNew = true;
        } else {
            // Items are compared by position with WatermarkText.equals, so the same texts in a new
            // order count as a change; for example [A, B] against [B, A] rebuilds.
            for (int idx = 0; idx < items.size(); idx++) {
                WatermarkText other = (WatermarkText) overlayView.items.get(idx);
                WatermarkText base = items.get(idx);
                if (other.equals(base)) continue;
                createNew = true;
                break;
            }
        }

        // Nothing changed, so the existing view is kept and the given layoutMode is not applied to
        // it.
        if (!createNew) {
            Log.i(logTag, Entry.f("00011f164926061e654b1515526e182b641b181f"));
            return;
        }

        if (overlayView == null) {
            Log.i(logTag, Entry.f("13091c1a59250a2d4b19210b68424c2451122537241c691b18193e6d65245c1f652140457a3c345829852c7d8b3f7637403a4e"));
        } else {
            boolean hasOverlaySync = false;
            // Locks on the old view's decor object and checks only its direct children for any
            // WatermarkView.
            synchronized (overlayView.decorView) {
                if (overlayView.decorView != null) {
                    for (int index = 0; index < overlayView.decorView.getChildCount(); index++) {
                        View child = overlayView.decorView.getChildAt(index);
                        if (child instanceof WatermarkView) {
                            hasOverlaySync = true;
                            break;
                        }
                    }
                }
            }

            if (hasOverlaySync) {
                Log.i(logTag, Entry.f("13091c1a59250a2d4b19210b68424c2451122537241c691b18193e6d654b1e317028222d3b2b363c428545314243374130484f374b88"));
                // The old view is hidden before its replacement is built.
                overlayView.setVisible(false);
            } else {
                Log.i(logTag, Entry.f("13091c1a59250a2d4b19210b68424c2451122537241c691b18193e6d651f2631312c257264293729427d3e2b89"));
            }
        }
        // The new view takes the current items and the angle and scale from the last load.
        WatermarkView watermarkView = new WatermarkView(activity, items, angle, scale);
        watermarkView.useImage = useImage;

        String imagePath = null;
        // With no pending bundle the image path is null.
        if (pendingBundle != null) {
            imagePath = pendingBundle.getString(Entry.f("13598761dceb96a7ba8141e41c551464850e3109"));
        }
        watermarkView.setImagePath(imagePath);
        watermarkView.setTag(layoutMode);

        // 在Activity窗口添加水印
        boolean hasOverlay = hasOverlay(activity);
        // When a WatermarkView is already among the decor's children, the new view is first set
        // hidden; either way it is then set visible.
        if (hasOverlay) {
            Log.w(logTag, Entry.f("12100a175f2e3c0b4a1021335f4010316c122866654667382020592865263a326321243e3b372a3a3574423e7037"));
            watermarkView.setVisible(false);
        }
        Log.w(logTag, Entry.f("12100a175f2e3c0b4a1021335f4010316c12286665256c4a23225063232c3c6066253a2d692d2a3c2b"));
        watermarkView.setVisible(true);

        // Replaced last, so the next show compares against this view.
        overlayView = watermarkView;
    }

    /**
     * Checks only the decor's direct children. When getWindow() returns null the scan is skipped
     * and the method returns true.
     */
    public boolean hasOverlay(Activity activity) {
        FrameLayout decorView = null;
        Window window = activity.getWindow();
        if (window != null) {
            decorView = (FrameLayout) window.getDecorView();
            int i = -1;
            if (decorView != null) {
                for (int idx = 0; idx < decorView.getChildCount(); idx++) {
                    View child = decorView.getChildAt(idx);
                    if (child instanceof WatermarkView) {
                        i = idx;
                        break;
                    }
                }
            }
            if (i < 0) return false;
        }
        return true;
    }

    /**
     * Does nothing for activities that DialogUtil.isRenvotec accepts. In the ShellTs branch every
     * call reloads from the given bundle and shows on RESUMED. The other branch skips some
     * activities by name, loads only while initialized is false, and manages receiveView on
     * RESUMED and PAUSED.
     */
    public void onActivityState(Activity activity, ActivityState state, Bundle bundle) {
        if (DialogUtil.isRenvotec(activity)) return;
        Log.d(logTag, Entry.f("18102a18472a1d134a2433176031181c6619163d2d296c4c241a8d3639283b232b66") + state + Entry.f("5b420a18472a1d134a246950") + activity + Entry.f("57060a055a7b47") + bundle);
        if (DialogUtil.isShellTs(activity)) {
            // The null checks come after activity has already been passed to both DialogUtil
            // checks above.
            if (activity == null || bundle == null) return;

            enabled = bundle.getBoolean(Entry.f("00011f164926061e65"));
            activity.getClass().getName();
            // When disabled, the overlay is hidden and the bitmap cache cleared, and the method
            // returns before any load.
            if (!enabled) {
                Log.d(logTag, Entry.f("13091c1a59250a4c4a130a50512d2b2057551e1b17332e4b241d4138372c636063213a3d69306b2a29743a3c6e3a3f758b8c"));
                if (hasOverlay(activity)) {
                    Log.d(logTag, Entry.f("00011f164926061e651d160b512d1b1f6011"));
                    WatermarkView watermarkView = new WatermarkView(activity);
                    watermarkView.setVisible(false);
                }
                Log.d(logTag, Entry.f("05051c164714060d6610"));
                BitmapCache.clearCache();
                return;
            }
            // enabled开始读取data
            loadFromBundle(activity, bundle);

            switch (state) {
                case RESUMED: {
                    Log.i(logTag, Entry.f("18102a18472a1d134a2433176031181c6619163d2d296c4c241a8363574c58539c414a663b25312d327e3a7d6d2d4a324739434a42"));
                    show(activity, layoutMode);
                    break;
                }
                // PAUSED leaves the overlay in place in this branch.
                case PAUSED:
                    break;
                default:
                    Log.w(logTag, Entry.f("18102a18472a1d134a2433176031181c6619163d2d296c4c241a836343223b606138252f763b3c6e31832b466c354a4e75473637459284") + state);
                    break;
            }
        } else {
            boolean isTS = false;
            // Activities whose package matches either fixed name and whose canonical class name
            // contains one of three fixed parts get no overlay handling in this branch.
            if (activity.getPackageName().equals(Entry.f("00091c1648280d18200a141328332a2a5f1e281f2c2f6f")) ||
                    activity.getPackageName().equals(Entry.f("140f065b442a18074d160d1c283a28225f1f18"))) {
                if (activity.getClass().getCanonicalName().contains(Entry.f("0209491a583d0e1a671f2656713113266a1a163b2616673b182a44")) ||
                        activity.getClass().getCanonicalName().contains(Entry.f("0209491a583d0e1a671f26568a3b1c2c6b3614302c18673d28")) ||
                        activity.getClass().getCanonicalName().contains(Entry.f("0209491a583d0e1a671f26568a3b1c2c6b483e4d442b62523725412c"))) {
                    isTS = true;
                    Log.i(logTag, Entry.f("1109070556432b0b4a0c6950633c2b205755") + activity.getClass().getCanonicalName());
                }
            }
            if (isTS) {
                return;
            }
            // The lifecycle bundle replaces pendingBundle before the enabled check; a null bundle
            // leaves pendingBundle null and returns.
            pendingBundle = bundle;
            if (pendingBundle == null) return;
            this.enabled = pendingBundle.getBoolean(Entry.f("00011f164926061e65"));
            if (!enabled) {
                Log.d(logTag, Entry.f("13091c1a59250a4c4a130a50512d2b2057551e1b17332e4b241d4138372c636063213a3d69306b2a29743a3c6e3a3f"));
                if (hasOverlay(activity)) {
                    Log.d(logTag, Entry.f("00011f164926061e651d160b512d1b1f6011"));
                    // Disabling hides through showOverlay here, while the ShellTs branch builds
                    // and hides a view inline.
                    showOverlay(activity);
                }
                Log.d(logTag, Entry.f("05051c164714060d6610"));
                BitmapCache.clearCache();
                return;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(Entry.f("18102a18472a1d134a2433176031181c6619163d2d296c4c241a83631c365a3075253a2d3b"));
            LogUtil.appendFlag(builder, initialized, "574206245a3d0a1e830c2119822d2b24256a53");
            Log.i(logTag, builder.append(pendingBundle).toString());
            // The load is skipped once initialized is true; items then stay from the last load.
            if (!initialized) {
                loadFromBundle(activity, pendingBundle);
            }

            // useImage is read again here because the load above may have been skipped.
            String useImage = pendingBundle.getString(Entry.f("00011f164926061e651f262063"));
            if (useImage != null) {
                this.useImage = useImage.equals(Entry.f("46"));
            }

            switch (state) {
                case RESUMED:
                    // Remembered weakly so that reset can reach the activity without keeping it
                    // alive.
                    activityRef = new WeakReference<>(activity);
                    // Checks the decor for any WatermarkView, whichever path added it; only when
                    // none is found is receiveView replaced, and the previous receiveView is not
                    // touched.
                    boolean hasOverlay = hasOverlayInDecor(activity);
                    if (!hasOverlay) {
                        // 没有水印就设置一下水印
                        receiveView = new WatermarkView(activity, items, angle, scale);
                        receiveView.useImage = this.useImage;
                        String imagePath = pendingBundle.getString(Entry.f("13598761dceb96a7ba8141e41c551464850e3109"));
                        receiveView.setImagePath(imagePath);
                        receiveView.setTag(tagThreshold);
                        receiveView.setVisible(true);
                    }
                    break;
                // Hides receiveView only while the decor holds some WatermarkView and
                // receiveView's tag is below tagThreshold.
                case PAUSED: {
                    if (receiveView != null) {
                        // 有就摘了
                        boolean attached = hasOverlayInDecor(activity);
                        if (attached) {
                            Integer tag = (Integer) receiveView.getTag();
                            if (tag != null && tag < tagThreshold) {
                                receiveView.setVisible(false);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each call creates a receiver bound to this activity and overwrites the receiver field, so
     * only the latest one can be passed to unregisterReceiver. Both actions share one filter, and
     * LocalBroadcastManager delivers only broadcasts sent within this process.
     */
    public void registerReceiver(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            Log.w(logTag, Entry.f("05051022483d0a1e690c1b0b4c3916156e47161d2831644e33788d491c211e31792d242b3b") + activity);
            return;
        }
        try {
            receiver = new OverlayReceiver(activity);
            IntentFilter filter = new IntentFilter();
            filter.addAction(actionPrimary);
            filter.addAction(actionSecondary);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.registerReceiver(receiver, filter);
            Log.i(logTag, Entry.f("05051022483d0a1e690c1b0b4c3916156e47161d2831644e33788d") + receiver + Entry.f("5b420a18472a1d134a2462") + activity);
        } catch (Exception e) {
            // Registration failures are logged through LogUtil and not rethrown.
            LogUtil.logException("05051022483d0a1e690c1b0b4c3916156e47161d2831644e335e4f241c232a242b66",
                    new StringBuilder(), e, logTag);
        }
    }

    /**
     * A new SimpleDateFormat per call, with the default locale; that class is not thread-safe, so
     * no instance is shared.
     */
    private String currentTimeString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Entry.f("0e1912121e06324f5a0f4f38868812281f2824"));
        Date date = new Date(System.currentTimeMillis());
        return dateFormat.format(date);
    }

    /**
     * Runs a full refresh for one activity. It clears the bitmap cache, reads the policy, may
     * force enabled off, caches the bundle, loads it now and posts show 500 ms later.
     */
    public void scheduleShow(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            Log.w(logTag, Entry.f("05051c055c430a395f1f0a226b2d292e751c1f13262118894725571c361f1e2e76662f2f673139354469797d") + activity);
            return;
        }
        Log.w(logTag, Entry.f("05051c055c430a395f1f0a226b2d292e751c1f132621188933193a283967281f722e2b727a30276e31722f497b6e34324276393745925243417a78935547604746898b"));
        BitmapCache.clearCache();
        Bundle bundle = DialogUtil.readWatermarkPolicy(activity);
        Log.w(logTag, Entry.f("05051c055c430a395f1f0a226b2d292e751c1f1326211889361d4128374426327a422f3e7a846b") + bundle);

        if (bundle != null) {
            if (DialogUtil.isUes(activity) || DialogUtil.isOfflineMode()) {
                // getString with a default returns "" when the key is missing or maps to null.
                String activityPages = bundle.getString(Entry.f("16031f22452a1b23711b0e0d63"), "");
                Log.d(logTag, Entry.f("16031f22452a1b23711b0e0d638857") + activityPages);
                if (!TextUtils.isEmpty(activityPages)) {
                    // Names are matched exactly against getClass().getName(), so entries must be
                    // full class names, and nested classes need their binary form.
                    String[] subArrays = activityPages.split(Entry.f("4c"));
                    List<String> names = new ArrayList<>(Arrays.asList(subArrays));
                    // Activities not in the list get enabled forced to false in the bundle before
                    // it is loaded and cached. This happens only in the two DialogUtil modes.
                    if (!names.contains(activity.getClass().getName())) {
                        Log.d(logTag, Entry.f("00011f164926061e65610d0f6a3f1a"));
                        bundle.putBoolean(Entry.f("00011f164926061e65"), false);
                    }
                }
            }
        }

        // Stored even when null, which clears the earlier cached bundle.
        ActivityHookManager.cachedBundle = bundle;
        loadFromBundle(activity, bundle);
        final Activity act = activity;
        // The runnable holds the activity strongly until it runs; show checks isFinishing again
        // then and reads layoutMode as it stands at run time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.w(logTag, Entry.f("05051c055c430a395f1f0a226b2d292e751c1f1326212c3734248363282126227d216e3b7a36263c2d81314442442f3242"));
                show(act, layoutMode);
            }
        }, 500);
    }

    /**
     * Unregisters the latest receiver with the LocalBroadcastManager, which is one instance per
     * application, so any activity of the app reaches it. The receiver field is not cleared.
     */
    public void unregisterReceiver(Activity activity) {
        if (receiver == null) {
            Log.w(logTag, Entry.f("02101d16542a18185b193c0f5231292864271c4e282b735237193b6d652459237221273c763c6b3543424532863a"));
            return;
        }
        if (activity == null) {
            Log.w(logTag, Entry.f("02101d16542a18185b193c0f5231292864271c4e282b735237193b6d652828347834273e726a323b70802a4986"));
            return;
        }
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            Log.i(logTag, Entry.f("02101d16542a18185b193c0f5231292864271c4e282b735237193b6d65") + receiver + Entry.f("59420a18472a1d134a2462") + activity);
            localBroadcastManager.unregisterReceiver(receiver);
        } catch (Exception e) {
            // Failures are logged and not rethrown.
            LogUtil.logException("02101d16542a18185b193c0f5231292864271c4e282b735237193b632b281e2c74227872",
                    new StringBuilder(), e, logTag);
        }
    }

    /**
     * onActivityState gives only RESUMED and PAUSED their own handling; the other states reach the
     * default case in the ShellTs branch and do nothing in the other.
     */
    public enum ActivityState {
        CREATED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    /**
     * An inner class, so it works on the enclosing manager's layoutMode and calls its scheduleShow
     * and showOverlay. It keeps a strong reference to its activity until it is dropped.
     */
    class OverlayReceiver extends BroadcastReceiver {
        private Activity activity;

        public OverlayReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.w(logTag, Entry.f("18103d16582e0e1a5b614f1768421a2951551a2d653063551d"));
                return;
            }
            Log.w(logTag, Entry.f("18103d16582e0e1a5b614f1768421a295155") + intent.toUri(0));
            String action = intent.getAction();

            // A non-empty activity list works here as a pass list: an activity not named in it
            // has its watermark hidden and stops. In scheduleShow, the same list likewise forces
            // enabled to false for the activities it does not name.
            if (actionPrimary.equals(action) || actionSecondary.equals(action)) {
                // The policy is read again on every broadcast rather than taken from
                // pendingBundle.
                Bundle bundle = DialogUtil.readWatermarkPolicy(activity);
                if (bundle != null) {
                    String activityPages = bundle.getString(Entry.f("16031f22452a1b23711b0e0d63"), "");
                    // With a null activity the list check is skipped and the method returns at the
                    // next check.
                    if (!TextUtils.isEmpty(activityPages) && activity != null) {
                        String[] subArrays = activityPages.split(Entry.f("4c"));
                        List<String> names = new ArrayList<>(Arrays.asList(subArrays));
                        if (!names.contains(activity.getClass().getName())) {
                            Log.d(logTag, Entry.f("130f4b1b5c3d47174e0f0e1c636e2c245112255c30296050"));
                            showOverlay(activity);
                            return;
                        }
                    }
                }
                if (activity == null || activity.isFinishing()) {
                    Log.w(logTag, Entry.f("18103d16582e0e1a5b614f2e673c0e166d1e21216529713d182c54372c6d67") + activity);
                    return;
                }
                // Activities whose component class name is in KnownStrings.knownNames are skipped
                // without any change to state.
                if (activity.getComponentName() != null) {
                    String cls = activity.getComponentName().getClassName();
                    if (KnownStrings.knownNames.contains(cls)) {
                        Log.w(logTag, Entry.f("18103d16582e0e1a5b614f36694257496012175c3a29624e33214c351e672621652d3c296741856e") + activity);
                        return;
                    }
                }
                // Written to the shared field before scheduleShow, whose delayed show reads it; a
                // missing extra gives 0.
                layoutMode = intent.getIntExtra(Entry.f("00011f16491d0609"), 0);
                Log.i(logTag, Entry.f("18103d16582e0e1a5b614f13712d2b20571a122e2e366f4c6b5e") + layoutMode);
                scheduleShow(activity);
            } else {
                // Actions other than the two registered ones are only logged.
                LogUtil.logWithValue("18103d16582e0e1a5b614f3669425713571c141f161b2e4a222a5422236d67", new StringBuilder(),
                        action, logTag);
            }
        }
    }
}
