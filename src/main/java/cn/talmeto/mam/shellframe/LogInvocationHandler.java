/*
 * Serves as a dynamic-proxy handler that sends selected logging calls to the xlog Log class and
 * forwards all other calls to a wrapped target. Each method name is compared with five names from
 * Entry.decode. A match picks one Log level, the argument count picks the overload, and null is
 * returned.
 */
package cn.talmeto.mam.shellframe;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LogInvocationHandler implements InvocationHandler {

	/**
	 * Receives every call whose name matches none of the decoded names, so it must implement the
	 * proxied interface.
	 */
	private final Object target;

	public LogInvocationHandler(Object target) {
		this.target = target;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		if (method.getName().equals(Entry.decode("1b0f1023"))) {
			// Two arguments are read as tag and message, and three add a Throwable. Any other
			// count logs nothing but still returns null.
			if (args.length == 2) {
				Log.v((String) args[0], (String) args[1]);
			} else if (args.length == 3) {
				Log.v((String) args[0], (String) args[1], (Throwable) args[2]);
			}
			return null;
		} else if (method.getName().equals(Entry.decode("1b0f1042"))) {
			if (args.length == 2) {
				Log.i((String) args[0], (String) args[1]);
			} else if (args.length == 3) {
				Log.i((String) args[0], (String) args[1], (Throwable) args[2]);
			}
			return null;
		} else if (method.getName().equals(Entry.decode("1b0f1035"))) {
			if (args.length == 2) {
				Log.d((String) args[0], (String) args[1]);
			} else if (args.length == 3) {
				Log.d((String) args[0], (String) args[1], (Throwable) args[2]);
			}
			return null;
		} else if (method.getName().equals(Entry.decode("1b0f1024"))) {
			if (args.length == 2) {
				Log.w((String) args[0], (String) args[1]);
			} else if (args.length == 3) {
				Log.w((String) args[0], (String) args[1], (Throwable) args[2]);
			}
			return null;
		} else if (method.getName().equals(Entry.decode("1b0f1036"))) {
			if (args.length == 2) {
				Log.e((String) args[0], (String) args[1]);
			} else if (args.length == 3) {
				Log.e((String) args[0], (String) args[1], (Throwable) args[2]);
			}
			return null;
		}
		// Exceptions thrown by the target reach the caller wrapped in InvocationTargetException.
		return method.invoke(target, args);
	}
}
