// Stand-in for the ShareSDK social sharing SDK: 按平台名取得分享平台。
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	// 没有要注册的应用密钥，初始化无事可做
	public static void initSDK(Context context) {}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
