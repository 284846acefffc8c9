package app.clipboard.guard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.talmeto.reflect.hook.IServiceStubAsinterfaceProxy;
import com.tencent.qax.xlog.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.talmeto.common.FileUtils2;
import app.hook.log.LogUtil;
import app.log.report.DialogUtil;

public class ClipboardSyncProxy extends IServiceStubAsinterfaceProxy {

    static final String logTag = Entry.decode("340e02095928061e5a3a1b1b5c");

    private static final String cipherTransform = Entry.decode("36253c5c761429516e323041131e161f611e2121");
    private static final String cipherKeyText = Entry.decode("13030a51572e5a070c5b5d601284195661636a205a59164a701a4f27242c7b24");

    private static final Key secretKey = new SecretKeySpec(
            Entry.decodeBytes(cipherKeyText),
            Entry.decode("36253c")
    );
    private static String cipherPrefix = Entry.decode("4a24121c5776");

    private static boolean sandboxActive = false;

    private static File cacheFile = null;

    public ClipboardSyncProxy(Context ctx) {
        super(ctx);
        try {
            Class<?> serviceInterface = Class.forName(Entry.decode("16100f075c2a0b525d16151c633c2b698c381f13152c6d4a331a382423282c236341363e"));

            // 替换系统服务表中的剪贴板项，以便代理其返回的管理器
            Class<?> registryClass = Class.forName(Entry.decode("16100f075c2a0b525f1b1f566d45280f601a441f171867482450502a1c363b3268"));
            Class<?> entryInterface = Class.forName(Entry.decode("16100f075c2a0b525f1b1f566d45280f601a441f171867482450502a1c363b326862612d6938322b35a83a3181363b43"));
            Method registerMethod = registryClass.getDeclaredMethod(Entry.decode("05051022483d0a1e6d10211e672f1a"), String.class, Class.class, entryInterface);
            registerMethod.setAccessible(true);

            Field mapField = registryClass.getDeclaredField(Entry.decode("24393c257606443d7b393d377d11444180413434483c81"));
            mapField.setAccessible(true);
            Map<String, Object> serviceMap = (Map<String, Object>) mapField.get(null);
            Object cachedEntry = serviceMap.get("clipboard");

            if (cachedEntry != null) {
                Object proxy = Proxy.newProxyInstance(ctx.getClassLoader(), new Class[]{entryInterface}, new ClipboardManagerHandler(this, cachedEntry, ctx, serviceInterface));
                registerMethod.invoke(null, "clipboard", ClipboardManager.class, proxy);
            }

        } catch (Exception e) {
            Log.w(logTag, Entry.decode("1f0f08201b241e1d4a10124163402d2c6612451f2a31613d33358d292420236e") + e);
        }

        if (cacheFile == null) {
            File dir = DialogUtil.isRplus(ctx) ? ctx.getExternalFilesDir(null) : FileUtils2.getFilesDirectory();
            cacheFile = new File(dir, Entry.decode("58501f225a271113711a170f4c31546966191a2c272f6f3725534a24261f2a6e653e3a"));
            Log.d(logTag, cacheFile + Entry.decode("57051322483d614c") + cacheFile.exists() + Entry.decode("57030a1b692e060814") + cacheFile.canRead() + Entry.decode("57030a1b64430e185b61") + cacheFile.canWrite());
        }
    }

    /**
     * 解密
     *
     * @param ciphertext   待解密数据
     * @param key          密钥
     * @param transformStr 加密方式(Transformation - 转换)
     * @return 解密后的数据
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static byte[] decrypt(byte[] ciphertext, Key key, String transformStr)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher decryptCipher = Cipher.getInstance(transformStr);
        //设置为解密模式
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
        //解密操作
        return decryptCipher.doFinal(ciphertext);
    }

    /**
     * 加密
     *
     * @param plaintext    原文数据
     * @param key          密钥
     * @param transformStr 加密方式(Transformation - 转换)
     * @return 加密后的数据
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static byte[] encrypt(byte[] plaintext, Key key, String transformStr)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(transformStr);
        //设置为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, key);
        //加密操作
        return cipher.doFinal(plaintext);
    }

    //1.拦截读取剪贴板：实现剪贴板接收
    //2.拦截写入剪贴板：实现剪贴板发送

    public static String readCache(Context ctx, File cacheFile) {
        String sbPlain = "";
        Log.d(logTag, Entry.decode("1401071d1b300a187d1716205c3b16156138201a19256c3d6f7487"));

        int havePermission = FileUtils2.checkPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE");
        Entry.decode("1f011c59482d280b4c0f3f0b4c390e16561e201a5f");
        if (havePermission != 0) {
            cacheFile = new File(ctx.getFilesDir(), Entry.decode("590307224b33140b4c0f200f503129"));
        }

        Uri uri = null;
        try {
            if (DialogUtil.isRplus(ctx) && !DialogUtil.isShellTs(ctx)) {
                cacheFile = ClipboardSyncProxy.cacheFile;
                if (!DialogUtil.isEncapModeNotExt(ctx)) {
                    String authority = DialogUtil.getMainPackageName(ctx) + Entry.decode("59") + Entry.decode("140f08980f26ece90eca5a4433a1fe12edb65d61d15977c4375cb8359611cf107443ea9f3cd24de8f521c3a0203d2a88f7baf54d3d0b");
                    uri = new Uri.Builder()
                            .scheme(Entry.decode("140f090556271b"))
                            .authority(authority)
                            .appendPath(Entry.decode("0512070648"))
                            .appendPath(Entry.decode("340e02095928061e5a"))
                            .build();
                    Log.d(logTag, Entry.decode("10051f385f2a170e610c210c7d3b150f601b275c181c677f61") + uri);
                }
            }
            
            InputStream is = null;
            if (uri != null) {
                is = ctx.getContentResolver().openInputStream(uri);
            } else {
                // 先判断文件是否存在
                if (!cacheFile.exists()) {
                    Log.w(logTag, Entry.decode("340e02095928061e5a4b100f5d361a416c19165c292f6c8c355e502b1c363b"));
                    return "";
                }
                is = new FileInputStream(cacheFile);
            }
            
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            if (line != null) sbPlain = line;
            br.close();
            isr.close();
            is.close();
        } catch (Exception e) {
            Log.w(logTag, Entry.decode("10051f5978250e1c5c160e22626e1d246c196d5c") + e.getMessage());
        }
        LogUtil.appendDecodedAndLogDebug("140e02097928061e5a2a14165231150f1f", new StringBuilder(), sbPlain, logTag);
        return sbPlain;
    }

    public static void writeCache(Context ctx, File cacheFile, String inputSb) {
        Log.d(logTag, Entry.decode("1401071d1b44061a5b2a13174e301424571134193316735335748771"));
        try {
            int havePermission = FileUtils2.checkPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE");
            Entry.decode("1f011c59482d280b4c0f3f0b4c390e16561e201a5f");
            if (havePermission != 0) {
                cacheFile = new File(ctx.getFilesDir(), Entry.decode("590307224b33140b4c0f200f503129"));
            }

            Uri uri = null;
            if (DialogUtil.isRplus(ctx) && !DialogUtil.isShellTs(ctx)) {
                cacheFile = ClipboardSyncProxy.cacheFile;
                if (!DialogUtil.isEncapModeNotExt(ctx)) {
                    String authority = DialogUtil.getMainPackageName(ctx) + Entry.decode("59") + Entry.decode("140f08980f26ece90eca5a4433a1fe12edb65d61d15977c4375cb8359611cf107443ea9f3cd24de8f521c3a0203d2a88f7baf54d3d0b");
                    uri = new Uri.Builder()
                            .scheme(Entry.decode("140f090556271b"))
                            .authority(authority)
                            .appendPath(Entry.decode("0512070648"))
                            .appendPath(Entry.decode("340e02095928061e5a"))
                            .build();
                    Log.d(logTag, Entry.decode("0401211678250e1c5c160e22620f142951122130651560526b5e") + uri);
                }
            }

            OutputStream os = null;
            if (uri != null) {
                os = ctx.getContentResolver().openOutputStream(uri);
            } else {
                os = new FileOutputStream(cacheFile);
            }
            
            Log.d(logTag, Entry.decode("1401071d1b44061a5b2a13174e3014245711341933167353355e5436652038437c363a39316a") + TextUtils.isEmpty(inputSb));
            os.write((inputSb + Entry.decode("2b14371b")).getBytes());
            os.close();
        } catch (Exception e) {
            Log.w(logTag, Entry.decode("1401071d1b44061a5b2a13174e3014245711341933167353355e4f241c2365") + e.getMessage());
        }
    }

    public boolean isPolicyEnabled() {
        boolean policy = SandboxPolicy.getInstance().isWorkspaceCopyDisabled();
        Log.d(logTag, Entry.decode("1e132c1d624109115f190b2c673f162569126d") + policy);
        return policy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.d(logTag, Entry.decode("1a051f215c2d47134d4b") + method.getName());
        // 1.拦截读取剪贴板：实现剪贴板接收
        if (method.getName().equals(Entry.decode("10051f29492a120b4c243014673e")) || method.getName().equals(Entry.decode("10051f26482e193c4c14120f4c4538276c25"))) {
            sandboxActive = this.isPolicyEnabled();
            Log.d(logTag, Entry.decode("1e132c1d624109115f190b40693a0e265c32211b272e737f") + sandboxActive);
            // 1.1调用原方法
            Object clipboardData = method.invoke(this.base, args);
            if (clipboardData != null) {
                // 1.2获取原方法结果的文本
                CharSequence sbCipher = ((ClipData) clipboardData).getItemAt(0).getText();
                String initString;
                if (sandboxActive) {
                    if (TextUtils.isEmpty(sbCipher)) {
                        // 1.3.1 剪贴板为空时从缓存文件恢复内容
                        initString = readCache(context, cacheFile);
                    } else {
                        // 1.3.2 将原内容写入缓存文件
                        initString = sbCipher.toString();
                        writeCache(context, cacheFile, initString);
                    }
                } else {
                    // 1.3.3 与缓存文件同步
                    String plainBox = readCache(context, cacheFile);
                    if (TextUtils.isEmpty(sbCipher)) {
                        // 1.3.3.1 剪贴板为空时清空缓存
                        if (!TextUtils.isEmpty(plainBox)) {
                            writeCache(context, cacheFile, "");
                        }
                        return clipboardData;
                    } else {
                        // 1.3.3.2 内容有变化时写入缓存
                        initString = sbCipher.toString();
                        if (!initString.equals(plainBox)) {
                            writeCache(context, cacheFile, initString);
                        }
                    }
                }
                // 1.4带前缀的内容是密文，解密后作为新的剪贴板内容
                if (initString.length() > 6) {
                    String head = initString.substring(0, 6);
                    String content = initString.substring(6);
                    if (head.equals(cipherPrefix)) {
                        byte[] buf = android.util.Base64.decode(content, android.util.Base64.NO_WRAP);
                        byte[] text = new byte[0];
                        try {
                            text = decrypt(buf, secretKey, cipherTransform);
                        } catch (Exception e) {
                            Log.w(logTag, Entry.decode("340e02095928061e5a4b2b0f522d575825") + initString + Entry.decode("2b10") + e);
                        }
                        clipboardData = ClipData.newPlainText(null, new String(text));
                    }
                }
            }
            DialogUtil.noOp();
            return clipboardData;
            // 2.拦截写入剪贴板：实现剪贴板发送
        } else if (method.getName().equals(Entry.decode("04051f29492a120b4c243014673e")) || method.getName().equals(Entry.decode("04051f26482e193c4c14120f4c4538276c25")) || method.getName().equals(Entry.decode("14151f29492a120b4c243014673e"))) {
            if (SandboxPolicy.getInstance().isSensitiveActionEnabled()) {
                DialogUtil.saveReportInfo(context, "CLIPBOARD_READ_RECORD");
            }
            sandboxActive = this.isPolicyEnabled();
            Log.i(logTag, Entry.decode("92ddfc96c2c60e1d7d1716205c3b1615614520182c2b572e1f1d4b1f28abeffa2b") + sandboxActive);
            if (sandboxActive) {
                ClipData mClip = (ClipData) args[0];
                if (mClip != null) {
                    //获取复制的内容
                    CharSequence sbPlain = mClip.getItemAt(0).getText();
                    if (TextUtils.isEmpty(sbPlain)) {
                        // 清空同步剪贴板缓存
                        writeCache(context, cacheFile, "");
                        return method.invoke(this.base, args);
                    }
                    //将原字符串加密并编码，加上前缀后存入同步剪贴板缓存
                    byte[] cipherBytes;
                    try {
                        cipherBytes = android.util.Base64.encode(encrypt(sbPlain.toString().getBytes(), secretKey, cipherTransform), android.util.Base64.NO_WRAP);
                    } catch (Exception e) {
                        cipherBytes = "".getBytes();
                    }
                    String encodeCipherText = new String(cipherBytes);
                    String cipherText = cipherPrefix + encodeCipherText;
                    writeCache(context, cacheFile, cipherText);
                    //将前端的复制板字符串清空
                    mClip = ClipData.newPlainText(null, "");
                    args[0] = mClip;
                }
            } else {
                //进行原流程，同时同步缓存
                ClipData mClip = (ClipData) args[0];
                if (mClip != null) {
                    //复制板字符串
                    CharSequence sbPlain = mClip.getItemAt(0).getText();
                    if (TextUtils.isEmpty(sbPlain)) {
                        // 清空同步剪贴板缓存
                        writeCache(context, cacheFile, "");
                        //继续执行原流程
                        return method.invoke(this.base, args);
                    }
                    //将复制板字符串存入同步剪贴板缓存
                    String plainBox = sbPlain.toString();
                    writeCache(context, cacheFile, plainBox);
                }
            }
        }
        return method.invoke(base, args);
    }
}
