package app.clipboard.guard;

import android.content.Context;
import android.text.TextUtils;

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

public class ClipboardTextProxy extends IServiceStubAsinterfaceProxy {

    private static final String logTag = Entry.decode("340e02095928061e5a3a1b1b5c7e");

    private static final String cipherTransform = Entry.decode("36253c5c761429516e323041131e161f611e2121");
    private static final String cipherKeyText = Entry.decode("13030a51572e5a070c5b5d601284195661636a205a59164a701a4f27242c7b24");

    private static final Key secretKey = new SecretKeySpec(
            Entry.decodeBytes(cipherKeyText),
            Entry.decode("36253c")
    );
    private static String cipherPrefix = Entry.decode("4a24121c5776");

    private static boolean sandboxActive = false;

    private static File cacheFile = null;

    public boolean isSandboxEnabled() {
        return SandboxPolicy.getInstance().isWorkspaceCopyDisabled();
    }

    public ClipboardTextProxy(Context ctx) {
        super(ctx);
        if (cacheFile == null) {
            File dir;
            if (DialogUtil.isRplus(ctx)) {
                dir = ctx.getExternalFilesDir(null);
            } else {
                dir = FileUtils2.getFilesDirectory();
            }
            cacheFile = new File(dir, Entry.decode("58501f225a271113711a170f4c31546966191a2c272f6f3725534a24261f2a6e653e3a"));
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.e(logTag, Entry.decode("340e02095928061e5a30274152411944561e2130281c744a22191d35222f2e7a") + this.name + Entry.decode("4d") + method.getName());
        // 1.拦截读取剪贴板：实现剪贴板接收
        if (method.getName().equals(Entry.decode("30051f385f2a170e610c210c822d2b24"))) {
            if ((ActivityHookManager.targetPackage != null && ActivityHookManager.callerClass != null) || DialogUtil.isSpecialPackageManager(sPm)) {
                sandboxActive = this.isSandboxEnabled();
            }
            if (DialogUtil.isRenvotecCurrent()) {
                sandboxActive = this.isSandboxEnabled();
            }
            try {
                // 1.1调用原方法
                Object clipboardData = method.invoke(this.base, args);
                if (clipboardData != null) {
                    // 1.2获取原方法结果的文本字段
                    Class<?> clipDataClz = clipboardData.getClass();
                    Field textField = clipDataClz.getDeclaredField(Entry.decode("1a360e1147"));
                    textField.setAccessible(true);
                    CharSequence sbCipher = (CharSequence) textField.get(clipboardData);
                    String initString;
                    if (sandboxActive) {
                        if (TextUtils.isEmpty(sbCipher) || sbCipher.toString().equals(Entry.decode("57"))) {
                            // 1.3.1 剪贴板为空时从缓存文件恢复内容
                            initString = ClipboardSyncProxy.readCache(context, cacheFile);
                        } else {
                            // 1.3.2 将原内容写入缓存文件
                            initString = sbCipher.toString();
                            ClipboardSyncProxy.writeCache(context, cacheFile, initString);
                        }
                    } else {
                        // 1.3.3 与缓存文件同步
                        String plainBox = ClipboardSyncProxy.readCache(context, cacheFile);
                        if (TextUtils.isEmpty(sbCipher) || sbCipher.equals(Entry.decode("57"))) {
                            // 1.3.3.1 剪贴板为空时清空缓存
                            if (!TextUtils.isEmpty(plainBox) && !plainBox.equals(Entry.decode("57"))) {
                                ClipboardSyncProxy.writeCache(context, cacheFile, Entry.decode("57"));
                            }
                            return clipboardData;
                        } else {
                            // 1.3.3.2 内容有变化时写入缓存
                            initString = sbCipher.toString();
                            if (!initString.equals(plainBox)) {
                                ClipboardSyncProxy.writeCache(context, cacheFile, initString);
                            }
                        }
                    }
                    // 1.4带前缀的内容是密文，需要解密
                    if (initString.length() > 6) {
                        String head = initString.substring(0, 6);
                        String content = initString.substring(6);
                        if (head.equals(cipherPrefix)) {
                            byte[] bytes = android.util.Base64.decode(content, android.util.Base64.DEFAULT);
                            byte[] text = ClipboardSyncProxy.decrypt(bytes, secretKey, cipherTransform);
                            // 1.5给剪贴板明文赋值
                            textField.set(clipboardData, new String(text));
                        }
                    }
                }
                return clipboardData;
            } catch (Exception e) {
                Log.e(logTag, e.getMessage(), e);
            }
        } else if (method.getName().equals(Entry.decode("24051f385f2a170e610c210c822d2b24")) || method.getName().equals(Entry.decode("04051f355a3d06"))) {
            if (SandboxPolicy.getInstance().isSensitiveActionEnabled()) {
                DialogUtil.saveReportInfo(context, "CLIPBOARD_READ_RECORD");
            }
            if ((ActivityHookManager.targetPackage != null && ActivityHookManager.callerClass != null) || DialogUtil.isSpecialPackageManager(sPm)) {
                sandboxActive = this.isSandboxEnabled();
            }
            if (DialogUtil.isRenvotecCurrent()) {
                sandboxActive = this.isSandboxEnabled();
            }
            // 2.拦截写入剪贴板：实现剪贴板发送
            if (sandboxActive) {
                try {
                    // 2.1获取复制的内容
                    Object clipboardData = args[1];
                    if (clipboardData != null) {
                        // 2.2获取复制内容的文本字段
                        Class<?> clipDataClz = clipboardData.getClass();
                        Field textField = clipDataClz.getDeclaredField(Entry.decode("1a360e1147"));
                        textField.setAccessible(true);
                        //复制板字符串
                        CharSequence sbPlain = (CharSequence) textField.get(clipboardData);
                        if (TextUtils.isEmpty(sbPlain)) {
                            // 2.2.1清空同步剪贴板缓存
                            ClipboardSyncProxy.writeCache(context, cacheFile, Entry.decode("57"));
                            //继续执行原流程
                            return method.invoke(this.base, args);
                        }
                        //2.3 将复制板字符串加密存入同步剪贴板缓存
                        byte[] cipherBytes = ClipboardSyncProxy.encrypt(sbPlain.toString().getBytes(), secretKey, cipherTransform);
                        String encodeCipherText = new String(android.util.Base64.encode(cipherBytes, android.util.Base64.NO_WRAP));
                        String cipherText = cipherPrefix + encodeCipherText;
                        ClipboardSyncProxy.writeCache(context, cacheFile, cipherText);
                        //2.4 替换复制板内容
                        textField.set(clipboardData, Entry.decode("57"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Object clipboardData = args[1];
                    if (clipboardData != null) {
                        //获取复制的内容
                        Class<?> clipDataClz = clipboardData.getClass();
                        Field textField = clipDataClz.getDeclaredField(Entry.decode("1a360e1147"));
                        textField.setAccessible(true);
                        //复制板字符串
                        CharSequence sbPlain = (CharSequence) textField.get(clipboardData);
                        if (TextUtils.isEmpty(sbPlain)) {
                            // 清空同步剪贴板缓存
                            ClipboardSyncProxy.writeCache(context, cacheFile, Entry.decode("57"));
                            //继续执行原流程
                            return method.invoke(this.base, args);
                        }
                        // 将复制板字符串存入同步剪贴板缓存
                        String plainBox = sbPlain.toString();
                        ClipboardSyncProxy.writeCache(context, cacheFile, plainBox);
                    }
                } catch (Exception e) {
                }
            }
        }
        return method.invoke(base, args);
    }
}
