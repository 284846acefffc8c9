/*
 * Routes intercepted activity-launch intents through an ordered chain of IntentDispatcher
 * handlers, and builds intents aimed at the proxy component in a given package. getInstance lazily
 * creates one shared manager whose handler chain is fixed when it is built. dispatch runs the
 * matching handlers in turn, each seeing the intent the previous one produced, and stops early on
 * a ViewIntentHandler or ActionIntentHandler result. createCallbackIntent appends each
 * ShareHandler to the static pendingCallbacks list and sends it as a Binder inside a Bundle extra,
 * so the receiving side can call back into it.
 */
package app.sandbox.chooser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mobile.sandbox.hook.pm.PackageUtil;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.talmeto.common.FileUtils2;
import app.log.report.DialogUtil;

public class ChooserManager {
    /**
     * Filled only in the constructor. Order matters because dispatch hands each handler the intent
     * returned by the previous one.
     */
    private final List handlers;
    /**
     * Must stay volatile for the double-checked locking in getInstance, so another thread never
     * sees a partly built manager.
     */
    private static volatile ChooserManager instance;

    public static final String TAG = Entry.decryptString("240a0a07561414124a191414");

    private static final String ACTION_PROXY = Entry.decryptString("140f065b4a321f5267151b0b6842552466211a19337091313e431a4857");
    public static final String EXTRA_MARK = Entry.decryptString("240a0a07561414124a1914147c4547245628");
    private static final String EXTRA_CALLBACK_BINDER = Entry.decryptString("340a081c482e192b5d1f161e67421e33571c2b23");
    private static final String EXTRA_CALLBACK_BUNDLE = Entry.decryptString("06011336533d190b7c20150c6a31");
    private static final String EXTRA_DATA_PATH = Entry.decryptString("040a08047e2e181d5f0e0a2f68323d2c6b1e2414");

    public static final String ACTION_CHOOSER_VARIANT_1 = Entry.decryptString("140f065b633e06195b14551768421a29515b121d19316d535f263e463d4244519458");
    public static final String ACTION_CHOOSER_VARIANT_2 = Entry.decryptString("140f065b632a0f1160162156673c2b206b21611b261667541f64553a463f444d824160");
    public static final String ACTION_CHOOSER_VARIANT_3 = Entry.decryptString("1a091e221d2a15185b151b565f2f2b2c6a1b61374c35872442463642564c59");

    /**
     * Each ShareHandler sent through createCallbackIntent is appended here and stays referenced
     * from this list.
     */
    public static final List pendingCallbacks = new ArrayList();

    /**
     * LaunchHandler heads the chain only when DialogUtil.isRenvotec holds; the other four handlers
     * are always added in this order. The share cache is cleared only when the manager is built in
     * the main process.
     */
    private ChooserManager(Context context) {
        handlers = new LinkedList();
        if (DialogUtil.isRenvotec(context)) {
            handlers.add(new LaunchHandler());
        }
        handlers.add(new ComponentIntentHandler());
        handlers.add(new IntentRouter());
        handlers.add(new IntentCategoryResolver());
        handlers.add(new SandboxChooserHandler());
        if (PackageUtil.isMainProcess(context)) {
            ShareHandler.clearCache(context);
        }
    }

    /**
     * Every proxy intent shares this base: the proxy action, an explicit component in the given
     * package, EXTRA_MARK set to its own name as a marker, the DEFAULT category and no data.
     */
    private static Intent createBaseIntent(String packageName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PROXY);
        intent.putExtra(EXTRA_MARK, EXTRA_MARK);
        intent.setComponent(new ComponentName(packageName,
                Entry.decryptString("140f065b4a321f524d130e22632f142951272018734b66541e2f503544263b27672d3a39")));
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(null);
        return intent;
    }

    /**
     * The handler is added to pendingCallbacks as soon as the intent is built, whether or not the
     * intent is ever launched.
     */
    public static Intent createCallbackIntent(String packageName, ShareHandler shareHandler) {
        Intent intent = createBaseIntent(packageName);
        pendingCallbacks.add(shareHandler);
        Bundle args = new Bundle();
        args.putBinder(EXTRA_CALLBACK_BINDER, shareHandler);
        args.putBoolean(Entry.decryptString("12100c1a4b0a0b"), DialogUtil.isRenvotecCurrent());
        intent.putExtra(EXTRA_CALLBACK_BUNDLE, args);
        return intent;
    }

    /**
     * Carries only a path string and no callback Binder, unlike createCallbackIntent.
     */
    public static Intent createPathIntent(String packageName, String path) {
        Intent intent = createBaseIntent(packageName);
        intent.putExtra(EXTRA_DATA_PATH, path);
        return intent;
    }

    /**
     * Copies the file into the share cache directory under a name taken from the current time in
     * milliseconds. It then builds a provider Uri for that copy and wraps a VIEW intent for it in
     * a chooser. Any exception, such as a missing source file or a failed copy, makes it return
     * null. mkdir creates only the last directory level, and two calls in the same millisecond get
     * the same target name.
     */
    public static Intent createShareIntent(Context context, File file) {
        try (InputStream is = new FileInputStream(file)) {
            File cacheDir = ShareHandler.getShareCacheDir(context);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            File targetFile = new File(cacheDir, "" + System.currentTimeMillis());
            OutputStream os = new FileOutputStream(targetFile);
            FileUtils2.copyStream(is, os);
            os.close();
            Uri fileUri = ShareHandler.buildProviderUri(context, targetFile.getName());
            Intent viewIntent = new Intent();
            viewIntent.setAction("android.intent.action.VIEW");
            viewIntent.setDataAndType(fileUri, Entry.decryptString("5d4f45"));
            return Intent.createChooser(viewIntent, Entry.decryptString("92eaf19591ec"));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only the context from the first call is used; contexts passed later are ignored once the
     * instance exists.
     */
    public static ChooserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChooserManager.class) {
                if (instance == null) {
                    instance = new ChooserManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when the chain is empty. An intent with a null or empty action always returns
     * true, so it always reaches dispatch. Otherwise it is true only if some handler lists the
     * action.
     */
    public boolean canHandle(Intent intent) {
        if (handlers.isEmpty()) {
            return false;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return true;
        }
        for (IntentDispatcher handler : (List<IntentDispatcher>) handlers) {
            List actions = handler.getActions();
            if (actions != null && actions.contains(action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no handlers the intent is returned unchanged. The result is the last intent a handler
     * produced, or null when an ActionIntentHandler ends the chain.
     */
    public Intent dispatch(Intent intent, Context context, Object[] hookParams) {
        if (handlers.isEmpty()) {
            return intent;
        }

        String action = intent.getAction();
        // Inspect the current call stack to find out which entry point triggered this dispatch
        Throwable throwable = new Throwable();
        throwable.fillInStackTrace();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        boolean isLambdaHook = false;
        boolean isDirectHook = false;

        // Every frame is checked, so both flags can end up true.
        for (StackTraceElement frame : stackTrace) {
            String className = frame.getClassName();
            String methodName = frame.getMethodName();
            if (Entry.decryptString("16100f075c2a0b525f1b1f567f2f2b2c531e2723").equals(className)
                    && Entry.decryptString("04160a0747120818671d161c571414157712242f3116").equals(methodName)) {
                isDirectHook = true;
            }
            if (Entry.decryptString("16100f075c2a0b525f1b1f567f2f2b2c531e2723").equals(className)
                    && Entry.decryptString("04160a0747120818671d161c57").equals(methodName)) {
                isLambdaHook = true;
            }
        }

        // directLaunch is false only when the direct hook frame is present and the lambda hook
        // frame is not.
        boolean directLaunch = (isLambdaHook || !isDirectHook);
        // One ResolveFilter, carrying the context and directLaunch, is shared by every handler in
        // this pass.
        ResolveFilter filter = new ResolveFilter(context, directLaunch);
        Intent result = intent;

        for (IntentDispatcher handler : (List<IntentDispatcher>) handlers) {
            List actions = handler.getActions();
            // A null action list aborts the whole chain and returns the original intent, which
            // discards any intent produced by earlier handlers.
            if (actions == null) {
                Log.e(TAG, Entry.decryptString("110f1e1b5771150b63104f14673f2b636c28531a182e6a891f1d58286f67") + handler.getName());
                return intent;
            }
            // A handler with an empty list runs for every action. When the action is null and the
            // list holds the same special entry ComponentIntentHandler reports, the handler runs.
            // In all other cases the action must be in the list. For example, a null action with a
            // list lacking that entry reaches contains(null) and is skipped.
            if (!actions.isEmpty() && (action != null || !actions.contains(Entry.decryptString("3935273d")))) {
                if (!actions.contains(action))
                    continue;
            }

            try {
                Log.i(TAG, handler.getName() + Entry.decryptString("574d465e1e66524f23654f") + action);
                // The handler gets the current result, which may already have been replaced by an
                // earlier handler, not the original intent.
                HandlerResult handlerResult = handler.createHandler(filter, result, hookParams);

                if (handlerResult == null) {
                    Log.i(TAG, Entry.decryptString("25051c065f3d4f124b1713571e8a5268285a5e57706d2e2a222a5422235f25337d2a67"));
                } else {
                    // A non-null result with a null intent throws, and the catch below logs it, so
                    // the chain goes on with result unchanged.
                    if (handlerResult.intent == null) {
                        throw new IllegalStateException(Entry.decryptString("1f0109155f2e470a5f1413561e35150f601b275c3015613d6124563765252a607f312226"));
                    }
                    Log.i(TAG, handlerResult.describe() + Entry.decryptString("575e465e1e66524f23584f") + handlerResult.intent.getAction());
                }

                if (handlerResult == null)
                    continue;
                // A ViewIntentHandler result ends the dispatch with its intent, and an
                // ActionIntentHandler result ends it with null. Any other non-null result replaces
                // the current intent and the loop continues.
                if (handlerResult instanceof ViewIntentHandler) {
                    return handlerResult.intent;
                }
                if (handlerResult instanceof ActionIntentHandler) {
                    return null;
                }
                result = handlerResult.intent;
            } catch (Exception ex) {
                Log.e(TAG, Entry.decryptString("1f0109155f2e470b5d1f1615688857") + action
                        + Entry.decryptString("57080a225f67470d4b19210b6842572c6b21162e26255e3d1e308d2124242a7a31") + handler.getName(), ex);
            }
        }
        return result;
    }
}
