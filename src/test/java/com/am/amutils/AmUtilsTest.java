/*
 * Tests for the utility classes. Substrate positions children with RelativeLayout rules, and the
 * Position enums map ints and strings to positions. AssetsUtils reads asset text. UrlHelper
 * follows redirects and sorts web, market and Play URLs. The redirect test runs a local JDK HTTP
 * server whose handlers form a chain, a self-loop and a redirect with no target.
 */
package com.am.amutils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.am.amutils.Substrate.HPosition;
import com.am.amutils.Substrate.VPosition;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AmUtilsTest {

    /**
     * Returns the rules array of a view's RelativeLayout params, indexed by rule constants such as
     * ALIGN_PARENT_TOP.
     */
    private static int[] rules(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
    }

    @Test
    public void substratePlacesChildrenByPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Substrate substrate = new Substrate(activity);
        View rightTop = new View(activity);
        rightTop.setLayoutParams(new RelativeLayout.LayoutParams(10, 10));
        View plain = new View(activity);
        plain.setLayoutParams(new RelativeLayout.LayoutParams(10, 10));

        // detectPosition(1) gives RIGHT and detectPosition(-1) gives TOP, as the rule assertions
        // below show.
        substrate.addView(rightTop, HPosition.detectPosition(1), VPosition.detectPosition(-1));
        // Added without positions, the view is centered horizontally and aligned to the bottom.
        substrate.addView(plain);
        View noParams = new View(activity);
        // A view with no layout params is still given RelativeLayout params carrying the requested
        // rules.
        substrate.addView(noParams, HPosition.LEFT, VPosition.CENTER);
        assertEquals(RelativeLayout.TRUE, rules(noParams)[RelativeLayout.CENTER_VERTICAL]);

        assertEquals(RelativeLayout.TRUE, rules(rightTop)[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules(rightTop)[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules(plain)[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, rules(plain)[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertSame(substrate, rightTop.getParent());
    }

    @Test
    public void detectPositionDefaultsDifferPerAxis() {
        assertEquals(HPosition.LEFT, HPosition.detectPosition("left"));
        // String matching is case-sensitive, so "Left" falls back to CENTER, as does an unknown
        // int such as 7.
        assertEquals(HPosition.CENTER, HPosition.detectPosition("Left"));
        assertEquals(HPosition.CENTER, HPosition.detectPosition(7));
        assertEquals(VPosition.CENTER, VPosition.detectPosition(0));
        assertEquals(VPosition.TOP, VPosition.detectPosition("top"));
        // The vertical axis falls back to BOTTOM for unknown strings and ints, not CENTER.
        assertEquals(VPosition.BOTTOM, VPosition.detectPosition("middle"));
        assertEquals(VPosition.BOTTOM, VPosition.detectPosition(-2));
    }

    @Test
    public void assetTextIsReadWholeOrEmptyWhenMissing() {
        // The whole asset is returned as text, and a missing asset gives "" rather than an
        // exception.
        assertEquals("{\"innerID\": \"example-app-1001\"}",
                AssetsUtils.getAllFileData(RuntimeEnvironment.getApplication(), "am_builds.txt"));
        assertEquals("", AssetsUtils.getAllFileData(RuntimeEnvironment.getApplication(), "no-such-file"));
    }

    @Test
    public void finalUrlFollowsRedirects() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // /first redirects with 302 to /second, which redirects with 301 to /last, which answers
        // 200; -1 means no response body.
        server.createContext("/first", exchange -> {
            exchange.getResponseHeaders().set("Location", base + "/second");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/second", exchange -> {
            exchange.getResponseHeaders().set("Location", base + "/last");
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.createContext("/last", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // /loop redirects to itself, and /nowhere sends a 302 with no Location header.
        server.createContext("/loop", exchange -> {
            exchange.getResponseHeaders().set("Location", base + "/loop");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/nowhere", exchange -> {
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            assertEquals(base + "/last", UrlHelper.getFinalUrl(base + "/first"));
            // The self-redirect ends with the loop URL itself rather than hanging, and a redirect
            // with no target keeps the requested URL.
            assertEquals(base + "/loop", UrlHelper.getFinalUrl(base + "/loop"));
            assertEquals(base + "/nowhere", UrlHelper.getFinalUrl(base + "/nowhere"));
            assertEquals(base + "/last", UrlHelper.getFinalUrl(base + "/last"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void urlKindsAndGooglePlayParsing() {
        assertTrue(UrlHelper.isWebUrl("https://example.com"));
        assertFalse(UrlHelper.isWebUrl("market://details?id=a.b"));
        assertTrue(UrlHelper.isMarketUrl("market://details?id=a.b"));
        // isMarketUrl accepts both the market scheme and Play web links, but not other web URLs.
        assertTrue(UrlHelper.isMarketUrl("https://play.google.com/store/apps/details?id=a.b"));
        assertFalse(UrlHelper.isMarketUrl("https://example.com"));
        assertArrayEquals(new String[] {"market://details?id=a.b", "https://play.google.com/store/apps/details?id=a.b"},
                UrlHelper.GooglePlay.parseUrl("https://play.google.com/store/apps/details?id=a.b"));
        // A market input gets an http web form, while a web input keeps its https scheme.
        assertArrayEquals(new String[] {"market://details?id=a.b", "http://play.google.com/store/apps/details?id=a.b"},
                UrlHelper.GooglePlay.parseUrl("market://details?id=a.b"));
        assertNull(UrlHelper.GooglePlay.parseUrl("https://example.com"));
    }
}
