/*
 * Builds ShareSDK share parameters from one fixed title and promotional text, with
 * YueDriverHelper.IMAGE_URL as the link.
 */
package com.draroria.util;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.draroria.R;
import com.draroria.help.YueDriverHelper;

import cn.sharesdk.framework.Platform;

public class ShareUtil {
	private static final String TITLE = "代驾服务";
	private static final String TEXT = "代驾、停车、修车、租车，一个应用全搞定，快来试试吧！";

	// 微信、朋友圈：网页分享，带应用图标
	public static Platform.ShareParams shareWX(Resources res) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(TITLE);
		sp.setText(TEXT);
		sp.setUrl(YueDriverHelper.IMAGE_URL);
		// As a web-page share, the URL is the link target and the launcher icon, decoded to a
		// bitmap here, is the thumbnail.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setImageData(BitmapFactory.decodeResource(res, R.drawable.ic_launcher));
		return sp;
	}

	// 新浪微博：链接写在文字里
	public static Platform.ShareParams shareSinaWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// No title, share type or image is set; the link goes into the text after a space, and
		// also into the URL.
		sp.setText(TEXT + " " + YueDriverHelper.IMAGE_URL);
		sp.setUrl(YueDriverHelper.IMAGE_URL);
		return sp;
	}
}
