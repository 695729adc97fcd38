/*
 * Stand-in for MobFox's banner view (ad network), which no registry serves. It is a placeholder
 * banner, one solid colour with the word "Ad", and every request answers that a banner loaded.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MobFoxView extends TextView {
	private BannerListener bannerListener;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x1f, 0x4e, 0x9a));
	}

	/** The placeholder opens no pages, so the browser choice is not kept. */
	public void setInternalBrowser(boolean internalBrowser) {
	}

	public void setBannerListener(BannerListener bannerListener) {
		this.bannerListener = bannerListener;
	}

	public void loadNextAd() {
		bannerListener.bannerLoadSucceeded();
	}
}
