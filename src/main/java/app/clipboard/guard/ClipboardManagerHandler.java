package app.clipboard.guard;

import android.content.ClipboardManager;
import android.content.Context;

import com.talmeto.reflect.Entry;
import com.talmeto.reflect.Reflector;
import com.tencent.qax.xlog.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class ClipboardManagerHandler implements InvocationHandler {
    final ClipboardSyncProxy owner;
    final Object target;
    final Context context;
    final Class clipInterface;

    ClipboardManagerHandler(ClipboardSyncProxy owner, Object target, Context context, Class clipInterface) {
        this.owner = owner;
        this.target = target;
        this.context = context;
        this.clipInterface = clipInterface;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {

        if (method != null && method.getName().equals(Entry.decode("10051f2856431d135d10"))) {

            Log.d(ClipboardSyncProxy.logTag, Entry.decode("24051d0362340a2a5b1f101863405713571c2b23652b6f551d788d") + method.getName());
            try {
                // 原方法执行结果
                ClipboardManager clipboardManager = (ClipboardManager) method.invoke(target, args);
                Reflector reflector = new Reflector(clipboardManager);
                if (reflector.hasField(Entry.decode("1a2307224b33140b4c0f320f682d1c2057322b30"))) {
                    Object service = reflector.getFieldValue(Entry.decode("1a2307224b33140b4c0f320f682d1c2057322b30"));
                    if (service != null) {
                        Log.d(ClipboardSyncProxy.logTag, Entry.decode("18040559624447661e") + service.getClass().getName());
                        // 创建服务代理
                        Object clipboardProxy = Proxy.newProxyInstance(
                                // ClassLoader loader
                                context.getClassLoader(),
                                // Class<?>[] interfaces
                                new Class[]{clipInterface},
                                // InvocationHandler h
                                new InvocationHandler() {
                                    @Override
                                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                                        if ((method != null) && method.getName().equals(Entry.decode("16060506483d29075816210b81312b33571e1e1b17219155182e"))) {

                                            Log.d(ClipboardSyncProxy.logTag, Entry.decode("16100f075c2a0b525d16151c633c2b698c381f13152c6d4a331a382423282c236341363e3b6d816e2d852b458532543638317c78") + method.getName());
                                            boolean result;
                                            try {
                                                result = (boolean) method.invoke(service, args);
                                            } catch (Exception e) {
                                                if (e.getCause() != null) {
                                                    throw e.getCause();
                                                } else {
                                                    throw e;
                                                }
                                            }
                                            boolean isPolicyEnable = false;
                                            try {
                                                isPolicyEnable = owner.isPolicyEnabled();
                                            } catch (Exception e){
                                            }
                                            Log.d(ClipboardSyncProxy.logTag, Entry.decode("16060506483d29075816210b81312b33571e1e1b17219155182e83") + result + Entry.decode("57424b591b3413134e09140f4c32472a691e142348306f471d1983") + isPolicyEnable);
                                            // 策略启用时一律返回false
                                            if (isPolicyEnable) {
                                                return false;
                                            }
                                            return result;
                                        } else {
                                            try {
                                                return method.invoke(service, args);
                                            } catch (Exception e) {
                                                if (e.getCause() != null) {
                                                    throw e.getCause();
                                                } else {
                                                    throw e;
                                                }
                                            }
                                        }
                                    }
                                });
                        // 用代理替换该字段的值
                        reflector.setFieldValue(Entry.decode("1a2307224b33140b4c0f320f682d1c2057322b30"), clipboardProxy);
                        Object installed = reflector.getFieldValue(Entry.decode("1a2307224b33140b4c0f320f682d1c2057322b30"));
                        Log.d(ClipboardSyncProxy.logTag, Entry.decode("1804054a1b2a184c144b") + installed.getClass().getName());
                    } else {
                        Log.w(ClipboardSyncProxy.logTag, Entry.decode("1a2307224b33140b4c0f320f682d1c2057322b30653161891f29591f63"));
                        return clipboardManager;
                    }

                }
                return clipboardManager;
            } catch (Exception e) {
                Log.w(ClipboardSyncProxy.logTag, Entry.decode("1f0f08201b300a186d10211e672f1a6363161a1873"), e);
            }
        }
        return method.invoke(this.target, args);
    }
}
