// Stand-in for the ShareSDK social sharing SDK: 微信好友平台的名字。
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
