/*
 * Classifies and rewrites app and store URLs. getFinalUrl follows HTTP redirects by hand to find
 * where a link ends; isWebUrl and isMarketUrl test a URL's scheme or host; and GooglePlay.parseUrl
 * turns a store link into its market-scheme and web forms. Every method is static, and they share
 * only the constant schemes, hosts and log tag.
 */
package com.am.amutils;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlHelper {

    private static final String HTTP_URL_SCHEME = "http";
    private static final String HTTPS_URL_SCHEME = "https";

    private static final String PLAY_GOOGLE_COM = "play.google.com";
    private static final String MARKET_ANDROID_COM = "market.android.com";
    private static final String MARKET = "market";

    public static final String TAG = "AMLOG-am-utils-uh";

    /**
     * Caps the number of followed hops so that a redirect loop ends; with 20, at most 21 requests
     * are made.
     */
    private static final int MAX_REDIRECTS = 20;

    /**
     * Any failure is logged and the last URL reached is returned, as it is for a redirect without
     * a Location header or past MAX_REDIRECTS hops.
     */
    public static String getFinalUrl(String url) {
        return getFinalUrl(url, MAX_REDIRECTS);
    }

    /**
     * Each hop opens its own connection with automatic redirects off, reads the status and
     * Location, disconnects, then recurses with one fewer hop left. Every hop is blocking network
     * I/O.
     */
    private static String getFinalUrl(String url, int redirectsLeft) {
        String finalUrl = url;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setInstanceFollowRedirects(false);
            con.connect();
            int responseCode = con.getResponseCode();
            String locationUrl = con.getHeaderField("Location");
            con.disconnect();
            // follow 3xx redirects recursively
            if (responseCode / 100 == 3 && locationUrl != null && redirectsLeft > 0) {
                finalUrl = getFinalUrl(locationUrl, redirectsLeft - 1);
            }
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        Logger.d(TAG, "final url = " + finalUrl);
        return finalUrl;
    }

    public static boolean isWebUrl(String url) {
        boolean isWeb = false;
        if (url != null) {
            Uri uri = Uri.parse(url);
            // equals compares the scheme exactly, so only lowercase http and https count; a null
            // url gives false.
            if (HTTP_URL_SCHEME.equals(uri.getScheme())
                    || HTTPS_URL_SCHEME.equals(uri.getScheme())) {
                isWeb = true;
            }
        }
        return isWeb;
    }

    public static boolean isMarketUrl(String url) {
        boolean isMarket = false;
        if (url != null) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // Either store host counts under any scheme, and a market scheme counts with any host.
            if (PLAY_GOOGLE_COM.equals(host)
                    || MARKET_ANDROID_COM.equals(host)
                    || MARKET.equals(scheme)) {
                isMarket = true;
            }
        }
        return isMarket;
    }

    public static class GooglePlay {

        /**
         * @return null or array of length = 2, first is Market url, second is Web url
         */
        public static String[] parseUrl(String url) {
            String[] urls = null;
            if (url != null) {
                // Only these three prefixes are handled; any other string, and null, yields null.
                if (url.startsWith("market")
                        || url.startsWith("http://play.google.com")
                        || url.startsWith("https://play.google.com")) {
                    String marketUrl = "";
                    String webUrl = "";
                    String[] googlePlayDetailsUrls = new String[]{
                            "http://play.google.com/store/apps/details",
                            "https://play.google.com/store/apps/details"
                    };
                    String[] googlePlayStoreUrls = new String[]{
                            "http://play.google.com/store/",
                            "https://play.google.com/store/"
                    };
                    String[] googleMarketUrls = new String[]{
                            "market://details",
                            "market://"
                    };
                    if (!url.startsWith("market")) {
                        webUrl = url;
                        for (String googlePlayUrl : googlePlayDetailsUrls) {
                            if (url.startsWith(googlePlayUrl)) {
                                int subIndex = googlePlayUrl.length();
                                marketUrl = "market://details" + url.substring(subIndex);
                                break;
                            }
                        }
                        // A play.google.com URL outside /store/ matches neither list and keeps an
                        // empty market form.
                        if (marketUrl.length() == 0) {
                            for (String googlePlayStoreUrl : googlePlayStoreUrls) {
                                if (url.startsWith(googlePlayStoreUrl)) {
                                    int subIndex = googlePlayStoreUrl.length();
                                    marketUrl = "market://" + url.substring(subIndex);
                                    break;
                                }
                            }
                        }
                    } else {
                        marketUrl = url;
                        if (url.startsWith(googleMarketUrls[0])) {
                            int subIndex = googleMarketUrls[0].length();
                            webUrl = "http://play.google.com/store/apps/details" + url.substring(subIndex);
                        } else if (url.startsWith(googleMarketUrls[1])) {
                            int subIndex = googleMarketUrls[1].length();
                            webUrl = "http://play.google.com/store/" + url.substring(subIndex);
                        }
                    }
                    urls = new String[]{marketUrl, webUrl};
                }
            }
            return urls;
        }

    }

}
