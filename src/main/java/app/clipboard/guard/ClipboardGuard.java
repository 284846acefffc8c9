package app.clipboard.guard;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.hook.IServiceStubAsinterfaceProxy;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import com.talmeto.common.FileUtils2;
import app.hook2.ActivityHookManager;
import app.log.report.DialogUtil;

public class ClipboardGuard extends IServiceStubAsinterfaceProxy {
    private static final String TAG = ClipboardGuard.class.getSimpleName();
    private static final String sCipherTransform = Entry.decode("36253c5c761429516e323041131e161f611e2121");
    private static final String sKeyMaterialStr = Entry.decode("13030a51572e5a070c5b5d601284195661636a205a59164a701a4f27242c7b24");
    private static final Key sSecretKey = new SecretKeySpec(Entry.toBytes(sKeyMaterialStr), Entry.decode("36253c"));
    private static String sEncryptedTag = Entry.decode("4a24121c5776");

    private static boolean sandboxActive = false;
    private static File sCacheFile = null;

    public ClipboardGuard(Context context) {
        super(context);
        if (sCacheFile == null) {
            File pathFile = DialogUtil.isRplus(context) ? context.getExternalFilesDir(null) : FileUtils2.getStorageDir();
            sCacheFile = new File(pathFile, Entry.decode("58501f225a271113711a170f4c31546966191a2c272f6f3725534a24261f2a6e653e3a"));
        }
    }

    /**
     * 策略
     */
    public boolean isPolicyEnabled() {
        return SandboxPolicy.getInstance().isWorkspaceCopyDisabled();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.e(Entry.decode("070c1c224b18181359"), Entry.decode("240506385f2a170e610c210c6d422a2584281a1a1925604b201f505337222f372b") + this.name + Entry.decode("4d") + method.getName());
        if (method.getName().equals(Entry.decode("04051f385f2a17285f1f0e"))) {
            if (SandboxPolicy.getInstance().isSensitiveActionEnabled()) {
                DialogUtil.saveReportInfo(context, "CLIPBOARD_READ_RECORD");
            }
            if ((ActivityHookManager.targetPackage != null && ActivityHookManager.callerClass != null) || DialogUtil.checkPackage(sPm)) {
                sandboxActive = isPolicyEnabled();
            }
            try {
                if (sandboxActive) {
                    Object clipboardData = args[1];
                    if (clipboardData != null) {
                        Field textField = clipboardData.getClass().getDeclaredField(Entry.decode("1a360e1147"));
                        textField.setAccessible(true);
                        CharSequence cs = (CharSequence) textField.get(clipboardData);
                        if (TextUtils.isEmpty(cs)) {
                            ClipboardSyncProxy.writeCache(context, sCacheFile, Entry.decode("57"));
                            // no text content
                            return method.invoke(base, args);
                        }
                        byte[] encrypt = ClipboardSyncProxy.encrypt(cs.toString().getBytes(), sSecretKey, sCipherTransform);
                        encrypt = android.util.Base64.encode(encrypt, android.util.Base64.NO_WRAP);
                        String encodeStr = new String(encrypt);
                        String cache = sEncryptedTag + encodeStr;
                        ClipboardSyncProxy.writeCache(context, sCacheFile, cache);
                        //修改clip内容
                        textField.set(clipboardData, Entry.decode("57"));
                    }
                } else {
                    Object clipboardData = args[1];
                    if (clipboardData != null) {
                        Field textField = clipboardData.getClass().getDeclaredField(Entry.decode("1a360e1147"));
                        textField.setAccessible(true);
                        CharSequence cs = (CharSequence) textField.get(clipboardData);
                        if (TextUtils.isEmpty(cs)) {
                            ClipboardSyncProxy.writeCache(context, sCacheFile, Entry.decode("57"));
                            // no text content
                            return method.invoke(base, args);
                        }
                        //非沙箱也要将剪切板内容存到缓存文件
                        String text = cs.toString();
                        ClipboardSyncProxy.writeCache(context, sCacheFile, text);
                    }
                }
            } catch (Exception e) {
            }
        } else if (method.getName().equals(Entry.decode("10051f385f2a17285f1f0e"))) {
            if ((ActivityHookManager.targetPackage != null && ActivityHookManager.callerClass != null) || DialogUtil.checkPackage(sPm)) {
                sandboxActive = isPolicyEnabled();
            }
            try {
                Object clipboardData = method.invoke(base, args);
                if (clipboardData != null) {
                    String currentText = null;
                    Field textField = clipboardData.getClass().getDeclaredField(Entry.decode("1a360e1147"));
                    textField.setAccessible(true);
                    CharSequence clipText = (CharSequence) textField.get(clipboardData);
                    if (sandboxActive) {
                        if (TextUtils.isEmpty(clipText) || (clipText.toString().equals(Entry.decode("57")))) {
                            currentText = ClipboardSyncProxy.readCache(context, sCacheFile);
                        } else {
                            currentText = clipText.toString();
                            ClipboardSyncProxy.writeCache(context, sCacheFile, currentText);
                        }
                    } else {
                        String cachedText = ClipboardSyncProxy.readCache(context, sCacheFile);
                        if (TextUtils.isEmpty(clipText) || clipText.equals(Entry.decode("57"))) {
                            if (!TextUtils.isEmpty(cachedText) && !cachedText.equals(Entry.decode("57"))) {//本次未复制空，本地缓存不为空的情况下
                                ClipboardSyncProxy.writeCache(context, sCacheFile, Entry.decode("57"));
                            }
                            return clipboardData;
                        } else {
                            currentText = clipText.toString();
                            if (!currentText.equals(cachedText)) {//两次缓存不一致的情况
                                ClipboardSyncProxy.writeCache(context, sCacheFile, currentText);
                            }
                        }
                    }
                    //取缓存进行解密
                    if (currentText.length() > 6) {
                        String head = currentText.substring(0, 6);
                        String content = currentText.substring(6);
                        if (head.equals(sEncryptedTag)) {
                            //解密
                            byte[] decoded = android.util.Base64.decode(content, android.util.Base64.DEFAULT);
                            content = new String(ClipboardSyncProxy.decrypt(decoded, sSecretKey, sCipherTransform));
                            textField.set(clipboardData, content);
                        }
                    }
                }
                DialogUtil.noOp();
                return clipboardData;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (method.getName().equals(Entry.decode("16060f385f2a17"))) {
            if (SandboxPolicy.getInstance().isSensitiveActionEnabled()) {
                DialogUtil.saveReportInfo(context, "CLIPBOARD_READ_RECORD");
            }
            if ((ActivityHookManager.targetPackage != null && ActivityHookManager.callerClass != null) || DialogUtil.checkPackage(sPm)) {
                sandboxActive = isPolicyEnabled();
            }
            if (sandboxActive) {
                ClipData data = (ClipData) args[0];
                if (data != null) {
                    CharSequence cs = data.getItemAt(0).getText();
                    if (TextUtils.isEmpty(cs)) {
                        ClipboardSyncProxy.writeCache(context, sCacheFile, Entry.decode("57"));
                        // no text content
                        return method.invoke(base, args);
                    }
                    //采用Clip_data
                    String text = cs.toString();
                    if (text.length() > 6) {
                        String head = text.substring(0, 6);
                        if (sEncryptedTag.equals(head)) {//已经加密不加密
                            return method.invoke(base, args);
                        } else {
                            byte[] encrypt = ClipboardSyncProxy.encrypt(text.getBytes(), sSecretKey, sCipherTransform);
                            encrypt = android.util.Base64.encode(encrypt, android.util.Base64.NO_WRAP);
                            String encodeStr = new String(encrypt);
                            String cache = sEncryptedTag + encodeStr;
                            ClipboardSyncProxy.writeCache(context, sCacheFile, cache);
                            //修改clip内容
                            args[0] = ClipData.newPlainText(null, Entry.decode("57"));
                        }
                    } else {
                        //修改clip内容
                        byte[] encrypt = ClipboardSyncProxy.encrypt(text.getBytes(), sSecretKey, sCipherTransform);
                        encrypt = android.util.Base64.encode(encrypt, android.util.Base64.NO_WRAP);
                        String encodeStr = new String(encrypt);
                        String cache = sEncryptedTag + encodeStr;
                        ClipboardSyncProxy.writeCache(context, sCacheFile, cache);
                        //修改clip内容
                        args[0] = ClipData.newPlainText(null, Entry.decode("57"));
                    }
                }
            } else {
                //非沙箱也要将剪切板内容存到缓存文件
                ClipData data = (ClipData) args[0];
                if (data != null) {
                    CharSequence cs = data.getItemAt(0).getText();
                    if (TextUtils.isEmpty(cs)) {
                        ClipboardSyncProxy.writeCache(context, sCacheFile, Entry.decode("57"));
                        // no text content
                        return method.invoke(base, args);
                    }
                    String text = cs.toString();
                    ClipboardSyncProxy.writeCache(context, sCacheFile, text);
                }

            }
        }
        return method.invoke(base, args);
    }
}
