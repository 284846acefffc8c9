package app.renvotec.hook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeto.common.HostUtils;
import com.talmeto.common.ResultCallback;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.Reflector;
import com.tencent.qax.xlog.Log;

/**
 * Runs once, 501 ms after the activity is created. It scans every descendant of the content view.
 */
class ActivityViewScanner implements Runnable {
    final ViewGroup group;
    final Activity activity;

    ActivityViewScanner(ActivityHooker instance, ViewGroup group, Activity activity) {
        this.group = group;
        this.activity = activity;
    }

    // Swaps the click listener of the matching text view for a ClickListenerWrapper
    @Override
    public void run() {
        HostUtils.forEachChildView(group, new ResultCallback() {
            @Override
            public void accept(Object o) {
                View v = (View)o;
                if (v instanceof TextView) {
                    String cls = v.getClass().getName();
                    // Logs the text of every TextView visited, not just the match.
                    Log.d(ActivityHooker.TAG, Entry.decryptString("0305130511") + ((TextView) v).getText());
                    if (cls.equals(Entry.decryptString("141049044b44550f610d0d175d3155266a1a1e193370704e20243a61592c2f3498292f2b7658322947"))
                            && ((TextView)v).getText().equals(Entry.decryptString("92d7ce96b600"))) {
                        Log.d(ActivityHooker.TAG, Entry.decryptString("1f0f08201b3d1411624b111b524214292b"));
                        Reflector tvReflect = new Reflector(v);

                        try {
                            // The holder object comes back from the view by reflection. The
                            // listener is swapped inside the holder, so the view itself is never
                            // given a new listener.
                            Object listenerHolder = tvReflect.invokeMethod(Entry.decryptString("10051f3d62441b0760102137683414"), null);
                            Reflector holderReflect = new Reflector(listenerHolder);
                            View.OnClickListener originClickListener = (View.OnClickListener)holderReflect.getFieldValue(Entry.decryptString("1a2f09385f2a08158214201c633c1a15"));

                            // The original listener is kept as the delegate, so the host's own
                            // click still runs first.
                            View.OnClickListener wrapper = new ActivityHooker.ClickListenerWrapper(originClickListener, group, activity);
                            holderReflect.setFieldValue(Entry.decryptString("1a2f09385f2a08158214201c633c1a15"), wrapper);

                        } catch (Exception e) {
                            // On any reflection failure the view keeps its original listener.
                            Log.e(ActivityHooker.TAG, Entry.decryptString("1f0f08201b300a188214201c633c1a15251e2122326a744a1822"), e);
                        }
                    }
                }
            }
        });
    }
}
