package com.am.ammob.helper;

import static org.junit.Assert.*;

import com.am.ammob.helper.UrlHelper.GooglePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void tellsAndConvertsMarketAndWebUrls() {
        assertTrue(GooglePlay.isWebUrl("https://play.google.com/store/apps/details?id=a.b"));
        assertFalse(GooglePlay.isWebUrl("market://details?id=a.b"));
        assertTrue(GooglePlay.isMarketApplicationUrl("market://details?id=a.b"));
        // A market details link maps to the http /store/apps/details web path, and a market search
        // link maps to /store/search.
        assertEquals("http://play.google.com/store/apps/details?id=a.b",
                GooglePlay.convertMarketUrlToHttp("market://details?id=a.b"));
        assertEquals("http://play.google.com/store/search?q=x",
                GooglePlay.convertMarketUrlToHttp("market://search?q=x"));
        // parseUrl returns a pair: the market form first, then the web form. A web input is kept
        // as given (https), while a market input gets its http conversion as the web form.
        assertArrayEquals(new String[] {"market://details?id=a.b", "https://play.google.com/store/apps/details?id=a.b"},
                GooglePlay.parseUrl("https://play.google.com/store/apps/details?id=a.b"));
        assertArrayEquals(new String[] {"market://search?q=x", "http://play.google.com/store/search?q=x"},
                GooglePlay.parseUrl("market://search?q=x"));
    }

    @Test
    public void otherUrlsAreNotParsed() {
        // Non-Play URLs and null give null from parseUrl; null gives "" from
        // convertMarketUrlToHttp and false from isMarketApplicationUrl.
        assertNull(GooglePlay.parseUrl("http://example.com/app"));
        assertNull(GooglePlay.parseUrl(null));
        assertEquals("", GooglePlay.convertMarketUrlToHttp(null));
        assertFalse(GooglePlay.isMarketApplicationUrl(null));
    }
}
