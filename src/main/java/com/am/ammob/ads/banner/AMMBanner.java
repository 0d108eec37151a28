package com.am.ammob.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.am.ammob.ads.AdListener;
import com.am.ammob.ads.Layer;
import com.am.ammob.helper.General;
import com.am.ammob.info.DeviceInfo;
import com.am.amutils.Substrate;

/**
 * A banner: a WebView of the default banner size, aligned inside the ad view group, that shows the
 * ad page with the shared layer's visibility.
 */
public class AMMBanner {

	public static final String APP_ID = "app_id";

	private final Activity activity;
	private final ViewGroup adViewGroup;
	private final Layer visibleLayer;
	private final WebView webView;

	/**
	 * hPosition and vPosition are -1, 0, 1 for left, center, right and top, center, bottom.
	 */
	public AMMBanner(Activity activity, ViewGroup adViewGroup, AdListener listener,
			Layer visibleLayer, int hPosition, int vPosition) {
		this.activity = activity;
		this.adViewGroup = adViewGroup;
		this.visibleLayer = visibleLayer;
		DeviceInfo.ScreenInfo screenInfo = new DeviceInfo.ScreenInfo(activity);
		webView = new WebView(activity);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
				screenInfo.getDefaultAMBannerWidth(), screenInfo.getDefaultAMBannerHeight()));
		// The WebView sits in a Substrate that is added to the ad view group, so the group's first
		// child is that Substrate.
		Substrate substrate = new Substrate(activity);
		substrate.addView(webView, Substrate.HPosition.detectPosition(hPosition),
				Substrate.VPosition.detectPosition(vPosition));
		adViewGroup.addView(substrate);
	}

	/**
	 * Applies the shared layer's visibility and loads the ad page for this app.
	 */
	public void start() {
		// Visibility is read at each start, so a layer change shows only from the next start.
		webView.setVisibility(visibleLayer.getVisibility());
		webView.loadUrl(getAdUrl(activity));
	}

	/**
	 * The ad page for this app: the SDK's ad URL with the app id as query parameter app_id.
	 */
	public static String getAdUrl(Context context) {
		// Example: app id example-app-1001 adds ?app_id=example-app-1001 to the banners URL,
		// percent-encoded.
		return Uri.parse(General.getBannersUrl(context)).buildUpon()
				.appendQueryParameter(APP_ID, General.getAppId(context)).build().toString();
	}

	public void stop() {
		webView.stopLoading();
		webView.setVisibility(View.GONE);
	}

	public void removeAdViewGroup() {
		// Detaches the whole ad view group; nothing happens when it has no parent.
		ViewGroup parent = (ViewGroup) adViewGroup.getParent();
		if (parent != null) {
			parent.removeView(adViewGroup);
		}
	}
}
