// Stand-in for the ShareSDK social sharing SDK: 一个分享平台；share 记下最近一次分享所用的平台。
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;

	/** 最近一次分享所用的平台 */
	public static Platform lastShared;

	private final String name;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only records this platform in lastShared. Nothing is published and no listener is called,
	 * unlike ShareSDK, whose share sends the content and reports the outcome to the platform's
	 * action listener.
	 */
	public void share(ShareParams params) {
		lastShared = this;
	}

	public static class ShareParams {
		public String title, text, url;
		public int shareType;
		public Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}
	}
}
