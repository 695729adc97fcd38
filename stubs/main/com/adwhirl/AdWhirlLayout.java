/*
 * Stand-in for AdWhirl's AdWhirlLayout (ad mediation), which no registry serves. It holds the
 * members the app calls: the handler, rollover(), the custom event interface and ViewAdRunnable.
 * There is no AdWhirl server here, so no ad source is configured and nothing calls the custom
 * events but the app's own code.
 */
package com.adwhirl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {
	public final Handler handler = new Handler(Looper.getMainLooper());
	private AdWhirlInterface adWhirlInterface;

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	/** With no AdWhirl server there is no other ad source to roll over to. */
	public void rollover() {
		Log.i("AdWhirl", "Rollover: no other ad source");
	}

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	/** Shows the given ad view in the layout in place of what it showed. */
	public static class ViewAdRunnable implements Runnable {
		private final AdWhirlLayout layout;
		private final View view;

		public ViewAdRunnable(AdWhirlLayout layout, View view) {
			this.layout = layout;
			this.view = view;
		}

		public void run() {
			layout.removeAllViews();
			layout.addView(view);
		}
	}
}
