package com.draroria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draroria.bean.UserBean;
import com.draroria.help.YueDriverHelper;
import com.draroria.internet.HttpClient;
import com.draroria.internet.PostParameter;
import com.draroria.util.SharedPrefUtil;

import org.json.JSONObject;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** 宿主在测试与启动时做的事：接口服务器替身、应用数据目录、已登录用户、主线程消息循环 */
public class TestHost {
	public static ApiServer server;

	/** 在应用的服务器设置（pom 给出的本机空闲端口）上启动接口服务器替身，整个 JVM 一次 */
	public static synchronized void startServer() throws Exception {
		if (server == null) {
			try {
				server = ApiServer.start(URI.create(System.getProperty("draroria.server")).getPort(),
						"stubs/server/seed.json");
			} catch (BindException e) {
				// 另一个 Robolectric 沙箱已经启动了它
			}
		}
	}

	/** 手机为每个应用建的数据目录 */
	public static void dataDir() {
		new File("/data/data/com.draroria").mkdirs();
	}

	/** 登录界面不在本程序内：由宿主存入已登录用户 */
	public static void login(String userId, String tel, String money, String type) {
		UserBean.data user = new UserBean.data();
		user.user_id = userId;
		user.tel = tel;
		user.money = money;
		user.type = type;
		SharedPrefUtil.setLoginBean(user);
	}

	/** 测试自己向接口服务器替身发的请求（如另一个乘客下单、司机接单）：键值成对 */
	public static JSONObject api(String path, String... kv) throws Exception {
		PostParameter[] p = new PostParameter[kv.length / 2];
		for (int i = 0; i < p.length; i++) {
			p[i] = new PostParameter(kv[2 * i], kv[2 * i + 1]);
		}
		return new HttpClient().post(YueDriverHelper.BASE_URL + path, p).asJSONObject();
	}

	/** 处理主线程消息（网络回调、计时），直到条件成立或约 15 秒过去 */
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
