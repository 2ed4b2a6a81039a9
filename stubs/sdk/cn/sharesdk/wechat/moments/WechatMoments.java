// Stand-in for the ShareSDK social sharing SDK: 微信朋友圈平台的名字。
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
