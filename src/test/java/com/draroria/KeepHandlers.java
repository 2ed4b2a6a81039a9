/*
 * A Robolectric shadow for loopj's AsyncHttpResponseHandler. It adds each handler to a static list
 * as the handler is built, then runs the real constructor.
 */
package com.draroria;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.Vector;

/**
 * 宿主的一部分（robolectric.properties 启用）：loopj 1.4.4 把结果经一个只弱引用回调的 Handler
 * 送回主线程；手机的主线程随即处理，宿主的主线程只在测试空转时处理，其间一次 GC 就会丢掉回调。
 * 这里留住每个回调。
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler", isInAndroidSdk = false)
public class KeepHandlers {
	/**
	 * A Vector synchronizes each add. Nothing in this class removes entries, so the list grows for
	 * the whole run.
	 */
	static final List<Object> kept = new Vector<Object>();
	@RealObject
	AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		kept.add(real);
		// Without this, the shadowed constructor would leave the real handler's own constructor
		// unrun.
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
	}
}
