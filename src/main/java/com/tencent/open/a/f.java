/*
 * Routes log messages through a lazily created singleton. The static helpers each pass a fixed
 * level (1, 2, 4, 8 or 16) to the instance method a(int, ...). That method always forwards to e.a,
 * and forwards to b_3 only when d.a.a(c.b, level) is true. Right after an instance is created, the
 * first logged call first emits a level-32 line with the package name and SDK version. b()
 * releases b_3 and drops the singleton, so the next a() builds a new one.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

public class f 
{
	protected static final b c_3;
	public static f a_4 = null;
	private static boolean d_3 = false;
	protected a b_3 = new a(f.c_3);

	static 
	{
		int m = c.m;
		long n = c.n;
		File file = c();
		c_3 = new b(file, m, c.g, c.h, c.c, c.i, 10, c.e, n);
	}

	public static f a() 
	{
		if (a_4 == null) 
		{
			synchronized (f.class) 
			{
				if (a_4 == null) 
				{
					a_4 = new f();
					// Arms the one-time header. It is cleared only once a non-empty package name
					// is found, so the header is retried until then.
					d_3 = true;
				}
			}
		}
		return a_4;
	}

	private f() 
	{
	}
	
	protected void a(int level, String tag, String msg, Throwable throwable) 
	{ 
		// The first entry is preceded by the package name and SDK version
		if (d_3) 
		{
			String str = Global.getPackageName();
			if (!TextUtils.isEmpty(str)) 
			{
				str = str + " SDK_VERSION:2.9.4.lite";
				// After d() has nulled b_3, this returns before the message itself is logged.
				if (b_3 == null) 
					return;
				e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
				b_3.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
				d_3 = false;
			}	
		}
		e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
		if ((d.a.a(c.b, level)) && (b_3 != null))
			b_3.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
	}

	public static final void a(String tag, String msg) 
	{
		a().a(1, tag, msg, null);
	}

	public static final void b(String tag, String msg) 
	{
		a().a(2, tag, msg, null);
	}

	public static final void a(String tag, String msg, Throwable throwable)
	{
		a().a(2, tag, msg, throwable);
	}
	
	public static final void c(String tag, String msg) 
	{
		a().a(4, tag, msg, null);
	}

	public static final void d(String tag, String msg) 
	{
		a().a(8, tag, msg, null);
	}

	public static final  void e(String tag, String msg)
	{
		a().a(16, tag, msg, null);
	}

	public static final void b(String tag, String msg, Throwable throwable) 
	{
		a().a(16, tag, msg, throwable);
	}

	public static void b() 
	{
		synchronized (f.class) 
		{
			a().d();
			if (a_4 != null)
				a_4 = null;
		}
	}

	protected static File c() 
	{
		String str = c.d;
		d.c info = d.b.b();
		boolean useExternal = false;
		// External storage is used only when info is non-null and info.c() exceeds c.f. Otherwise
		// the directory under Global.getFilesDir() is used.
		if (info != null)
		{
			if (info.c() > c.f)
				useExternal = true;
		}
		if (useExternal) 
			return new File(Environment.getExternalStorageDirectory(), str); 
		return new File(Global.getFilesDir(), str);
	}

	protected void d() 
	{
		if (b_3 != null) 
		{
			b_3.a();
			b_3.b();
			// Nulling b_3 makes later a(int, ...) calls skip it.
			b_3 = null;
		}
	}
}
