/*
 * Image display helpers over the shared image loader singleton. Every entry point goes through
 * imageLoader, which initializes the loader on first use from the view's context before
 * displaying.
 */
package com.draroria.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载（Universal Image Loader），每个入口都先确保已初始化
 */
public class ImageUtil {
	/**
	 * Created when the class loads. It forwards to imageLoader with no listener.
	 */
	public static SmallImageFetcher mSmallImageFetcher = new SmallImageFetcher();

	// 未初始化时用默认配置初始化，图片缓存在内存中
	public static void loadInitImage(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.build();
			// The application context is used so the singleton does not hold a reference to an
			// activity.
			ImageLoader.getInstance().init(
					new ImageLoaderConfiguration.Builder(context.getApplicationContext())
							.defaultDisplayImageOptions(options).build());
		}
	}

	public static void imageLoader(String url, ImageView iv, ImageLoadingListener listener) {
		// Initialization happens here rather than in display calls, so callers need no separate
		// setup step.
		loadInitImage(iv.getContext());
		ImageLoader.getInstance().displayImage(url, iv, listener);
	}

	public static void loadNetImg(String url, ImageView iv) {
		imageLoader(url, iv, null);
	}

	// 详情页的图片
	public static class SmallImageFetcher {
		public void loadImage(String url, ImageView iv) {
			imageLoader(url, iv, null);
		}
	}
}
