package com.am.ammob.helper;

import android.net.Uri;

public class UrlHelper {

	public static class GooglePlay {

		private static final String MARKET 			= "market";
		private static final String HTTP_URL_SCHEME  	= "http";
		private static final String HTTPS_URL_SCHEME 	= "https";
		private static final String PLAY_GOOGLE_COM  	= "play.google.com";
		private static final String MARKET_ANDROID_COM	= "market.android.com";
		
		public static boolean isWebUrl(final String url) {
			boolean ret = false;
			if (url != null) {
				Uri uri = Uri.parse(url);
				ret = HTTP_URL_SCHEME.equals(uri.getScheme()) 
							|| HTTPS_URL_SCHEME.equals(uri.getScheme());
			}
			return ret;
		}
		
		public static boolean isMarketApplicationUrl(final String url) {
			if(url == null) return(false);
			Uri uri = Uri.parse(url);
			return (MARKET.equals(uri.getScheme()));
		}
		
		public static String convertMarketUrlToHttp(final String url) {
			String ret = (url==null) ? "" : url;
			if (url != null) {
				Uri uri = Uri.parse(url);
				String schema = uri.getScheme();
				if(schema != null && !schema.equals("") && schema.equals(MARKET)) {
					if(ret.startsWith("market://details")) {
						ret = ret.replace("market://details", "http://play.google.com/store/apps/details");
					} else if(ret.startsWith("market://search")) {
						ret = ret.replace("market://search", "http://play.google.com/store/search");
					}
				}
			}
			return ret;
		}
		
		/**
		 * Returns {marketUrl, webUrl} for market or Play URLs and null for anything else. An entry
		 * that can't be mapped stays "".
		 */
		public static String[] parseUrl(final String url) {
			String[] ret = null;
			if(url != null) {
				if (url.startsWith("market") 
						 || url.startsWith("http://play.google.com") 
						 || url.startsWith("https://play.google.com")) {
					
					String marketUrl = "";
					String webUrl = "";
					String[] googlePlayWebAppDetailUrls = new String[]{
						"http://play.google.com/store/apps/details",
						"https://play.google.com/store/apps/details"
					};
					String[] googlePlayWebStoreUrls = new String[]{
						"http://play.google.com/store/",
						"https://play.google.com/store/"
					};
					String[] googlePlayMarketUrls = new String[]{
						"market://details",
						"market://"
					};

					if (!url.startsWith("market")) {
						webUrl = url;
						for (String gurl : googlePlayWebAppDetailUrls) {
							if (url.startsWith(gurl)) {
								marketUrl = googlePlayMarketUrls[0] + url.substring(gurl.length());
								break;
							}
						}
						if (marketUrl.length() == 0) {
							for (String gurl : googlePlayWebStoreUrls) {
								if (url.startsWith(gurl)) {
									marketUrl = googlePlayMarketUrls[1] + url.substring(gurl.length());
									break;
								}
							}
						}
					} else {
						marketUrl = url;
						if (url.startsWith(googlePlayMarketUrls[0])) {
							webUrl = googlePlayWebAppDetailUrls[0] + url.substring(googlePlayMarketUrls[0].length());
						} else if (url.startsWith(googlePlayMarketUrls[1])) {
							webUrl = googlePlayWebStoreUrls[0] + url.substring(googlePlayMarketUrls[1].length());
						}
					}
					ret = new String[] { marketUrl, webUrl };
				}
			}
			return(ret);
		}

	}
}
