/*
 * Each test inits the SDK, then feeds custom-scheme links to UrlDispatcher.handleUrl (or through a
 * WebView's client). It checks the result in the game's content view, where the popup or sidebar
 * WebView is found with find, and in the activities the application started. Share links go to
 * WeChat as a started intent whose extras the tests read. The image share first downloads its
 * picture, so that test serves a generated PNG from a JDK HttpServer on a free loopback port.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.DensityUtils;
import com.lorlenix.wygamesdk.utils.UrlDispatcher;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** UrlDispatcher.handleUrl and the links the SDK's WebViews hand to it. */
public class UrlDispatcherTest extends SdkTestBase {

    private WebView webView() {
        // Null once the popup or sidebar has been closed and its WebView removed.
        return find(game.findViewById(android.R.id.content), WebView.class, null);
    }

    private static Intent nextStarted() {
        // Read from the application's shadow rather than the game's, because the SDK starts these
        // activities from the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void popupLinkOpensAndClosesPopup() {
        startAndInit();
        UrlDispatcher.handleUrl("wypopup://open?url=http%3A%2F%2F127.0.0.1%2Fact%3Fid%3D7&width=320&height=180&close_button=1");
        assertEquals("http://127.0.0.1/act?id=7", shadowOf(webView()).getLastLoadedUrl());
        // The WebView's parent is the box that carries the popup's size.
        View box = (View) webView().getParent();
        // The 320 dp from the link is turned into pixels with the same dp2px the SDK uses, so the
        // check does not depend on screen density.
        assertEquals(DensityUtils.dp2px(320), box.getLayoutParams().width);
        assertEquals(DensityUtils.dp2px(180), box.getLayoutParams().height);
        assertTrue(find(box, android.widget.TextView.class, "×") != null);
        UrlDispatcher.handleUrl("wypopup://close?action=close");
        assertNull(webView());
    }

    @Test
    public void centerLinksOpenAndCloseSidebar() {
        startAndInit();
        UrlDispatcher.handleUrl("wyopencenter://open?url=http%3A%2F%2F127.0.0.1%2Fgift%3Fa%3D1%26b%3D2");
        assertEquals("http://127.0.0.1/gift?a=1&b=2", shadowOf(webView()).getLastLoadedUrl());
        UrlDispatcher.handleUrl("wyopencenter://open");
        // Without a url parameter, the sidebar loads the server address followed by "center".
        assertEquals(GameConfig.serverUrl + "center", shadowOf(webView()).getLastLoadedUrl());
        UrlDispatcher.handleUrl("wyclosecenter://");
        assertNull(webView());
    }

    @Test
    public void webViewLinksGoToHandleUrl() {
        startAndInit();
        // links clicked in the sidebar's page: http(s) opens the browser, the close-center link closes it
        UrlDispatcher.handleUrl("wyopencenter://open");
        WebView sidebar = webView();
        // The client reports the https link as handled and starts a browser view intent instead of
        // loading it in the sidebar.
        assertTrue(shadowOf(sidebar).getWebViewClient().shouldOverrideUrlLoading(sidebar, "https://127.0.0.1/news?id=1"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1/news?id=1", browser.getDataString());
        shadowOf(sidebar).getWebViewClient().shouldOverrideUrlLoading(sidebar, "wyclosecenter://");
        assertNull(webView());
    }

    @Test
    public void wxShareLinksSendThroughWeChatSdk() throws Exception {
        startAndInit();
        // A webpage share carries its own appid, which turns up in the message content below.
        UrlDispatcher.handleUrl("wywxshare://share?type=webpage&appid=wx0123456789abcdef&url=http%3A%2F%2F127.0.0.1%2Fs%3Fu%3D1&title=Hi&content=Go");
        Bundle page = sentToWeChat();
        // These keys are the extras the WeChat SDK puts into the intent it sends to WeChat.
        assertEquals("weixin://sendreq?appid=wx0123456789abcdef", page.getString("_mmessage_content"));
        assertEquals("http://127.0.0.1/s?u=1", page.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("Hi", page.getString("_wxobject_title"));

        // the image share loads its picture first
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An 8×8 PNG made in memory, so the download has real image bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", bytes);
        // Port 0 lets the system pick a free port; it is read back below and put into the encoded
        // url.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            UrlDispatcher.handleUrl("wywxshare://share?type=image&url=http%3A%2F%2F127.0.0.1%3A" + images.getAddress().getPort() + "%2Fa.png");
            Bundle image = sentToWeChat();
            assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", image.getString("_wxobject_identifier_"));
        } finally {
            // Stopped in finally, so the server is closed even when an assertion fails.
            images.stop(0);
        }
    }

    private static Bundle sentToWeChat() {
        // Only peeks at the next started activity while waiting, because the image share may start
        // after its download, and then takes the intent for reading.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        // The intent must be addressed to the WeChat app's package.
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }
}
