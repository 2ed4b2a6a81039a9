// Stand-in for the ShareSDK social sharing SDK: 新浪微博平台的名字。
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
