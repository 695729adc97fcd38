/*
 * Shows a three-button prompt asking the user to rate the app and records the choice in the
 * "apprater" shared preferences. Rate opens the app's store page and, like No thanks, sets
 * "dontshowagain"; Remind later stores the current time under a reminder key. The static
 * m_promptShown flag is shared by every instance: the constructor clears it, each dismissing click
 * clears it, and promptShown and setPromptShown read and write it for callers.
 */
package com.galdevo.mommy;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class RateDialog extends Dialog implements View.OnClickListener {

	Context mContext;
	private static final String APP_TITLE = "Cookies Kid";
	private static final String APP_PNAME = "com.galdevo.mommy";
	private static boolean m_promptShown = false;
	Button bRate;
	Button bRemindLater;
	Button bNoThanks;
	
	public RateDialog(Context context) {
		super(context);
		m_promptShown = false;
		
		mContext = context;
		setContentView(R.layout.rate_dialog);
		setTitle("Rate " + APP_TITLE);
		
		TextView tv = (TextView) findViewById(R.id.text_view_rate_title);
		tv.setPadding(4, 0, 4, 10);
		
		bRate = (Button) findViewById(R.id.rate_button);
		bRate.setOnClickListener(this);
		
		bRemindLater = (Button) findViewById(R.id.remind_button);
		bRemindLater.setOnClickListener(this);
		
		bNoThanks= (Button) findViewById(R.id.no_button);
		bNoThanks.setOnClickListener(this);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
	}
	
	public void onClick(View v) {
				
		// Mode 0 is private mode, so only this app reads these preferences.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		SharedPreferences.Editor editor = prefs.edit();

		if (v == bRate) {
			
			FlurryAgent.logEvent("RATE_APP");
			
			// This branch runs only while the flag is unset; once it is set, a click on Rate
			// neither opens the store nor dismisses the dialog.
			if (!prefs.getBoolean("dontshowagain", false)) { 
				if (editor != null) {
					// The flag is committed before the store is launched, so the choice is saved
					// even if no store app is found.
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				
				String link;
				// The flag picks which store prefix is used, and the package name is then
				// appended, giving the details URI for com.galdevo.mommy.
				if (DontLike.isAmazonMarket)
					link = "http://www.amazon.com/gp/mas/dl/android?p=";
				else
					link = "market://details?id=";
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					// No store app on the device: the dialog still closes.
					e.printStackTrace();
				}
				m_promptShown = false;
				dismiss();
			}				
		}
		else if(v == bRemindLater) {
			// The value is milliseconds since the epoch, and dontshowagain is left untouched so
			// the prompt can be shown again later.
			editor.putLong("kAppiraterReminderRequestDate", System.currentTimeMillis());
			editor.commit();
			m_promptShown = false;
			dismiss();
		}
		else if (v == bNoThanks) {
			// No thanks follows the same rule as Rate: with the flag already set, the click
			// changes nothing.
			if (!prefs.getBoolean("dontshowagain", false)) { 
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				m_promptShown = false;
				dismiss();
			}	
		}
	}
	
	public boolean promptShown() {
		return m_promptShown;
	}

	public void setPromptShown(boolean m_promptShown) {
		RateDialog.m_promptShown = m_promptShown;
	}
}
