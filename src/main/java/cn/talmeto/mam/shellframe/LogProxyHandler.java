/*
 * Routes calls made through a dynamic proxy: five method names, each produced by
 * Entry.decryptString, go to the static Log level methods v, i, d, w and e, and every other call
 * goes on to the wrapped target by reflection. SApp and WztApplication install it in place of the
 * Log class's static impl field.
 */
package cn.talmeto.mam.shellframe;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LogProxyHandler implements InvocationHandler {

	/**
	 * Receives each call that matches none of the five names; it is fixed at construction.
	 */
	private final Object target;

    public LogProxyHandler(Object target) {
        this.target = target;
    }

    @Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		// Arguments are cast without checks: two mean tag and message, and three add a Throwable.
		// Any other count logs nothing but still returns null, so the target is not called for a
		// matched name.
		if(method.getName().equals(Entry.decryptString("1b0f1023"))) {
			if(args.length == 2) {
				Log.v((String)args[0], (String)args[1]);
			} else if(args.length == 3) {
				Log.v((String)args[0], (String)args[1], (Throwable)args[2]);
			}
			return null;
		}
		if(method.getName().equals(Entry.decryptString("1b0f1042"))) {
			if(args.length == 2) {
				Log.i((String)args[0], (String)args[1]);
			} else if(args.length == 3) {
				Log.i((String)args[0], (String)args[1], (Throwable)args[2]);
			}
			return null;
		}	 
		if(method.getName().equals(Entry.decryptString("1b0f1035"))) {
			if(args.length == 2) {
				Log.d((String)args[0], (String)args[1]);
			} else if(args.length == 3) {
				Log.d((String)args[0], (String)args[1], (Throwable)args[2]);
			}
			return null;
		}	 
		if(method.getName().equals(Entry.decryptString("1b0f1024"))) {
			if(args.length == 2) {
				Log.w((String)args[0], (String)args[1]);
			} else if(args.length == 3) {
				Log.w((String)args[0], (String)args[1], (Throwable)args[2]);
			}
			return null;
		}	 
		if(method.getName().equals(Entry.decryptString("1b0f1036"))) {
			if(args.length == 2) {
				Log.e((String)args[0], (String)args[1]);
			} else if(args.length == 3) {
				Log.e((String)args[0], (String)args[1], (Throwable)args[2]);
			}
			return null;
		}	 
		// An unmatched method runs on the wrapped object with the same arguments, and its return
		// value goes back to the proxy's caller.
		return method.invoke(target, args);
	}
}
