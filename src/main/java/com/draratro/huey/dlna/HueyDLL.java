/*
 * Loads a class by name from a dex file on disk and calls public methods on new instances of it
 * through reflection. loadClass opens the file with DexFile and resolves the class against the
 * context's class loader. The invokeMethod variants then look up a method by name and a fixed
 * parameter list, create an instance with the no-argument constructor and call it. Every variant
 * logs a warning and returns -1 when the lookup, instantiation or call throws one of the caught
 * exceptions, and otherwise returns the target's Integer result.
 */
package com.draratro.huey.dlna;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * Loads classes from an external dex file and invokes their methods via reflection.
 */
final class HueyDLL {

	private static final String TAG = "Huey";

	private HueyDLL() { // to prevent being instantiated
	}

	/**
	 * Returns null both when the file cannot be opened as a dex and when the class is not found in
	 * it, after logging which step failed.
	 */
	static Class<?> loadClass(Context context, String filePath, String className) {
		final String PREFIX = "[HueyDLL] ";
		DexFile df = null;
		try {
			df = new DexFile(new File(filePath));
		} catch (IOException e) {
			Log.w(TAG, PREFIX + "unable to load : " + filePath);
			return null;
		}

		ClassLoader cl = context.getClassLoader();
		Class<?> clazz = null;
		clazz = df.loadClass(className, cl);
		if (clazz == null) {
			Log.w(TAG, PREFIX + "unable to loadClass : " + className);
		}
		return clazz;
	}

	/**
	 * Looks up a public method named methodName that takes one Object parameter, so the target's
	 * declared parameter type must be exactly Object. getMethod also finds inherited public
	 * methods.
	 */
	int invokeMethod0(Class<?> cl, String methodName, Object arg) {
		final String PREFIX = "[HueyDLL] ";
		Method mt = null;
		boolean bError = false;
		String errMsg = "";

		try {
			mt = cl.getMethod(methodName, new Class[]{ Object.class });
		} catch (SecurityException e) {
			errMsg = "permission denied";
			bError = true;
		} catch (NoSuchMethodException e) {
			errMsg = "method not found";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		bError = false;
		Integer ret = -1;
		try {
			// A new instance is made on every call through the class's no-argument constructor, so
			// no instance state carries between calls. An exception thrown by the target surfaces
			// as InvocationTargetException and becomes -1.
			ret = (Integer) mt.invoke(cl.newInstance(), new Object[]{ arg });
		} catch (IllegalArgumentException e) {
			errMsg = "illegal argument";
			bError = true;
		} catch (IllegalAccessException e) {
			errMsg = "illegal access";
			bError = true;
		} catch (InvocationTargetException e) {
			errMsg = "invoke failed";
			bError = true;
		} catch (InstantiationException e) {
			errMsg = "InstantiationException";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		return ret;
	}

	/**
	 * The target must be public and declare exactly Context, String, String, int, String, String,
	 * String, int, boolean, String, String. So arg3 and arg7 must be Integer and arg8 a Boolean,
	 * or invoke fails with IllegalArgumentException and -1 is returned.
	 */
	static int invokeMethod1(Object context,
			Class<?> cl,
			String methodName,
			Object arg1,
			Object arg2,
			Object arg3,
			Object arg4,
			Object arg5,
			Object arg6,
			Object arg7,
			Object arg8,
			Object arg9,
			Object arg10) {
		final String PREFIX = "[HueyDLL] ";
		Method mt = null;
		boolean bError = false;
		String errMsg = "";

		try {
			mt = cl.getMethod(methodName, new Class[]{
					Context.class, String.class, String.class, int.class, String.class,
					String.class, String.class, int.class, boolean.class, String.class,
					String.class });
		} catch (SecurityException e) {
			errMsg = "permission denied";
			bError = true;
		} catch (NoSuchMethodException e) {
			errMsg = "method not found";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		bError = false;
		Integer ret = -1;
		try {
			ret = (Integer) mt.invoke(cl.newInstance(), new Object[]{
					context, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10 });
		} catch (IllegalArgumentException e) {
			errMsg = "illegal argument";
			bError = true;
		} catch (IllegalAccessException e) {
			errMsg = "illegal access";
			bError = true;
		} catch (InvocationTargetException e) {
			errMsg = "invoke failed";
			bError = true;
		} catch (InstantiationException e) {
			errMsg = "InstantiationException";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		return ret;
	}

	/**
	 * Matches a target taking Context, int, int and four Strings, so arg1 and arg2 must be Integer
	 * values. The context is passed first even though it is typed Object here.
	 */
	static int invokeMethod2(Object context,
			Class<?> cl,
			String methodName,
			Object arg1,
			Object arg2,
			Object arg3,
			Object arg4,
			Object arg5,
			Object arg6) {
		final String PREFIX = "[HueyDLL] ";
		Method mt = null;
		boolean bError = false;
		String errMsg = "";

		try {
			mt = cl.getMethod(methodName, new Class[]{
					Context.class, int.class, int.class, String.class, String.class,
					String.class, String.class });
		} catch (SecurityException e) {
			errMsg = "permission denied";
			bError = true;
		} catch (NoSuchMethodException e) {
			errMsg = "method not found";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		bError = false;
		Integer ret = -1;
		try {
			ret = (Integer) mt.invoke(cl.newInstance(), new Object[]{ context, arg1, arg2, arg3, arg4, arg5, arg6 });
		} catch (IllegalArgumentException e) {
			errMsg = "illegal argument";
			bError = true;
		} catch (IllegalAccessException e) {
			errMsg = "illegal access";
			bError = true;
		} catch (InvocationTargetException e) {
			errMsg = "invoke failed";
			bError = true;
		} catch (InstantiationException e) {
			errMsg = "InstantiationException";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		return ret;
	}

	/**
	 * Matches a target taking a Context and two Strings. As in the other variants, any caught
	 * failure is logged with the method name and reported as -1.
	 */
	static int invokeMethod3(Object context,
			Class<?> cl,
			String methodName,
			Object arg1,
			Object arg2) {
		final String PREFIX = "[HueyDLL] ";
		Method mt = null;
		boolean bError = false;
		String errMsg = "";

		try {
			mt = cl.getMethod(methodName, new Class[]{
					Context.class, String.class, String.class });
		} catch (SecurityException e) {
			errMsg = "permission denied";
			bError = true;
		} catch (NoSuchMethodException e) {
			errMsg = "method not found";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		bError = false;
		Integer ret = -1;
		try {
			ret = (Integer) mt.invoke(cl.newInstance(), new Object[]{ context, arg1, arg2 });
		} catch (IllegalArgumentException e) {
			errMsg = "illegal argument";
			bError = true;
		} catch (IllegalAccessException e) {
			errMsg = "illegal access";
			bError = true;
		} catch (InvocationTargetException e) {
			errMsg = "invoke failed";
			bError = true;
		} catch (InstantiationException e) {
			errMsg = "InstantiationException";
			bError = true;
		}

		if (bError) {
			Log.w(TAG, PREFIX + methodName + ": " + errMsg);
			return -1;
		}

		return ret;
	}
}
