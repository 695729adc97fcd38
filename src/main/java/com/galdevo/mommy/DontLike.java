package com.galdevo.mommy;

import android.app.Activity;
import android.os.Bundle;

import com.adwhirl.AdWhirlLayout;
import com.galdevo.common.SoundEngineInternal;

/**
 * The main game screen. The native engine draws the GL surface; this activity registers the ad
 * events, runs the shared sound engine with its own life cycle and shows the rate prompt.
 */
public class DontLike extends Activity {
	/**
	 * Picks the store link of RateDialog: false opens the Android Market.
	 */
	public static boolean isAmazonMarket = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_demo);

		AdWhirlLayout adWhirlLayout = (AdWhirlLayout) findViewById(R.id.adwhirl_layout);
		adWhirlLayout.setAdWhirlInterface(new CustomEvents(adWhirlLayout, this, this));

		SoundEngineInternal.setContext(this);

		// The prompt shows until Rate or No thanks stores "dontshowagain".
		if (!getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false)) {
			RateDialog rateDialog = new RateDialog(this);
			rateDialog.setPromptShown(true);
			rateDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoundEngineInternal.getInstance().startService();
	}

	@Override
	protected void onPause() {
		SoundEngineInternal.getInstance().pauseService();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		SoundEngineInternal.getInstance().stopService();
		super.onDestroy();
	}
}
