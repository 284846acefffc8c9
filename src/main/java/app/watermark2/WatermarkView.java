package app.watermark2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talmeto.encap.policy.PolicyItem;

/**
 * Base of the zero-trust overlays that WatermarkManager adds to an activity's decor view. A
 * subclass draws from the policy item it is given; null clears it.
 */
public abstract class WatermarkView extends View {

    public WatermarkView(Context context) {
        super(context);
    }

    public abstract void setPolicy(PolicyItem policy);

    /**
     * The first direct child of the decor that is such an overlay, or null.
     */
    public static WatermarkView findIn(ViewGroup decor) {
        if (decor == null) {
            return null;
        }
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof WatermarkView) {
                return (WatermarkView) child;
            }
        }
        return null;
    }
}
