package app.renvotec.hook;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talmeto.reflect.Entry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.sandbox.chooser.ChooserManager;
import safe.file.SafeFiles;

// Forwards every call to the original listener; on the matching method it first redirects the parent's clicks
class ClickProxyHandler implements InvocationHandler {
    /**
     * The original object. Every call on the proxy is forwarded to it.
     */
    final Object target;
    final View view;
    final ActivityHooker.ClickListenerWrapper.DelayedClickTask.ViewClickHandler outer;

    ClickProxyHandler(ActivityHooker.ClickListenerWrapper.DelayedClickTask.ViewClickHandler outer, View v, Object target) {
        this.outer = outer;
        this.view = v;
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // Only this method name triggers the redirect. The parent's listener is set before the
        // call is forwarded.
        if (Entry.decryptString("18103b1a542e380d4c1613146d42160f60381b1b3327734d").equals(method.getName())) {
            ViewGroup parent = (ViewGroup)view.getParent();
            ViewGroup grandParent = (ViewGroup)parent.getParent();
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    Intent intent = outer.task.wrapper.activity.getIntent();
                    String path = intent.getExtras().getString(Entry.decryptString("312927366b123b34"));
                    Intent chooserIntent = ChooserManager.createShareIntent(outer.task.wrapper.activity, SafeFiles.newSafeFile(path));
                    outer.task.wrapper.activity.startActivity(chooserIntent);
                }
            });
            // Arguments are forwarded unchanged.
            method.invoke(target, args);
        } else {
            method.invoke(target, args);
        }
        // The target's result is dropped. Callers of the proxy always get null.
        return null;
    }
}
