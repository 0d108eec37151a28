package com.am.ammob.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.am.ammob.ads.banner.AMMBanner;

/**
 * A full-screen ad: its page loads in the background and, once loaded, show() puts it over the
 * activity in a dialog that the user closes with back; closing it loads the next one.
 */
public class AMIBanner {

	private final Activity activity;
	private final WebView webView;
	/**
	 * Volatile: the page-load callback sets it, and whichever thread calls show() or
	 * isReadyToShow() reads it.
	 */
	private volatile boolean readyToShow;

	public AMIBanner(Activity activity) {
		this.activity = activity;
		webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				readyToShow = true;
			}
		});
		load();
	}

	private void load() {
		readyToShow = false;
		webView.loadUrl(AMMBanner.getAdUrl(activity));
	}

	public boolean isReadyToShow() {
		return readyToShow;
	}

	public void show() {
		if (!readyToShow) {
			return;
		}
		// Cleared before showing, so another show() while this dialog is open does nothing.
		readyToShow = false;
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(true);
		// On any dismiss, cancel and back included, the WebView leaves the dialog so the next
		// dialog can take it. Then the next ad loads.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				((ViewGroup) webView.getParent()).removeView(webView);
				load();
			}
		});
		dialog.show();
	}

	public void onResume() {
		webView.onResume();
	}

	public void onPause() {
		webView.onPause();
	}
}
