/*
 * Hosts web content for the native side as a WebView that reports load, link, error and
 * window-close events through JavaToCPPCalls, keyed by the integer stored in the view's tag. The
 * requested visibility is remembered and reapplied when a page finishes loading. In banner mode
 * the page's HTML is pulled back into Java through the HTMLOUT JavaScript bridge, and a tap opens
 * the first href found in it in an external activity. When snapshooting is enabled, each non-empty
 * draw also renders into a bitmap, which is saved as a PNG under the activity's files directory
 * and guarded by a lock file.
 */
package org.qtproject.qt5.android.bindings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PokerWebView extends WebView implements IPokerView
{
    /**
     * Used to start the browser intent and to resolve the files directory, snapshot directory and
     * file prefix for snapshots.
     */
    private QtActivity m_activity = null;

	private String m_loadedUrl;
    private String m_html;
    private boolean m_isBanner;
    /**
     * Last visibility requested through setVisibility; the load callbacks reapply it.
     */
    private int m_visibility;
    /**
     * Gates showing the view; it is set true at construction and again whenever loading completes.
     */
    private boolean m_allowSetVisible;
	private boolean m_isEnabledSnapshooting;


    @SuppressLint("SetJavaScriptEnabled")
	public PokerWebView(final Context a_context, QtActivity a_activity)
	{
		super(a_context);

		m_activity = a_activity;

        m_isBanner = false;

        m_allowSetVisible = true;

		m_isEnabledSnapshooting = false;

        // m_html starts empty, so onTouchEvent falls through to normal touch handling until a
        // banner page has reported its HTML.
        m_loadedUrl = new String();
        m_html = new String();

        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollbarFadingEnabled(false);
        getSettings().setJavaScriptEnabled(true);

        // An alpha of 1 out of 255 makes the background almost fully transparent black.
        setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Exposes PokerJavaScriptInterface to page scripts as window.HTMLOUT, and the banner
        // scripts below call its showHTML.
        addJavascriptInterface(new PokerJavaScriptInterface(), "HTMLOUT");

        WebChromeClient webChromeClient = new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress 100 means loading is complete, so the remembered visibility is applied
                // now. onPageFinished does the same, so either callback can reveal the view.
                if (newProgress == 100)
                {
                    m_allowSetVisible = true;
                    view.setVisibility(m_visibility);

                    if (m_isBanner)
                    {
                        // Sends the document's full markup back to showHTML so onTouchEvent can
                        // find the banner link. Because view is this instance, these loadUrl calls
                        // go through the override below and also replace m_loadedUrl.
                        view.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                        // Sizes the first iframe to the view's layout size in pixels; for example,
                        // a 320 by 50 layout gives the iframe a height of 50px and a width of
                        // 320px. Layout params must already be set.
                        view.loadUrl("javascript:(function() { var iframe = document.getElementsByTagName('iframe')[0]; if(iframe && iframe.nodeType) { iframe.style.height = '" + view.getLayoutParams().height +"px'; iframe.style.width = '" + view.getLayoutParams().width +"px'; }})()");
				    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onCloseWindow (WebView view) {
                // The tag must hold an Integer because the cast unboxes it: a null tag throws
                // NullPointerException and any other type throws ClassCastException. The same
                // holds for every callback below.
                JavaToCPPCalls.webViewWindowCloseRequested((int)view.getTag());
                super.onCloseWindow(view);
            }
        };

        WebViewClient webViewClient = new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                m_allowSetVisible = true;
                view.setVisibility(m_visibility);

                if (m_isBanner)
                {
                    view.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }

                // Success is reported only after the visibility and banner script steps have run.
                JavaToCPPCalls.webViewLoadingFinished((int) view.getTag(), true);

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors, SSL errors and HTTP auth requests all report failure for the same
                // view id, and the super calls then keep the WebView's default handling.
                JavaToCPPCalls.webViewLoadingFinished((int) view.getTag(), false);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                JavaToCPPCalls.webViewLoadingFinished((int) view.getTag(), false);
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                JavaToCPPCalls.webViewLoadingFinished((int) view.getTag(), false);
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigation is handed to native code. Returning true stops the WebView from
                // loading it itself, so a link changes the page only if native code loads it.
                JavaToCPPCalls.webViewLinkClicked((int) view.getTag(), url);

                return true;
            }
        };

        setWebViewClient(webViewClient);

        setWebChromeClient(webChromeClient);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A banner tap with captured HTML never reaches the WebView; instead, the first href value
        // is opened through an ACTION_VIEW intent.
        if (m_isBanner && !m_html.isEmpty())
        {
            String url = new String();
            Pattern pattern = Pattern.compile("href=\"([^\"]*)\"");
            Matcher matcher = pattern.matcher(m_html);

            // group(0) is the whole match, for example href="page.html", so removing href= and the
            // quotes leaves page.html.
            if (matcher.find())
                url = matcher.group(0).replace("href=", "").replaceAll("\"", "");

            if (!url.isEmpty()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                m_activity.startActivity(browserIntent);
            }
        }
        else
            return super.onTouchEvent(event);

        // Reached only in the banner branch, and it returns false whether or not a URL was found.
        return false;
    }

	public void setIsBanner(boolean a_isBanner)
    {
        m_isBanner = a_isBanner;
	}

    @Override
	public void loadUrl(String a_url)
    {
        // Every load is recorded here before being passed on, including the javascript: calls made
        // by the clients above.
        m_loadedUrl = a_url;

        super.loadUrl(m_loadedUrl);
	}

	class PokerJavaScriptInterface
    {
        @JavascriptInterface
        public void showHTML(String html)
        {
            // Called from page JavaScript, and the stored markup is what onTouchEvent scans.
            m_html = html;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = canvas.getClipBounds().width();
        int height = canvas.getClipBounds().height();
        // An empty clip area skips drawing entirely, which also keeps Bitmap.createBitmap from
        // receiving a zero width or height, which it rejects.
        if (width > 0 && height > 0)
        {
            super.onDraw(canvas);

            if (m_isEnabledSnapshooting)
            {
                // The snapshot is a second rendering into an off-screen bitmap the size of the
                // clip bounds.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas singleUseCanvas = new Canvas(bitmap);

                singleUseCanvas.setBitmap(bitmap);

                super.onDraw(singleUseCanvas);

                try
                {
                    String path = m_activity.getFilesDir().getAbsolutePath();
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    // The path is filesDir, a slash, the snapshot directory, the prefix and the
                    // tag, so tag 3 gives a name ending in 3.png with lock file 3.lock.
                    // removeSnapshot builds the same PNG path and must stay in step.
                    path += m_activity.pokerViewsSnapshotsDir + m_activity.webViewSnapshotFilePrefix + getTag().toString();
                    String lockPath = path + ".lock";
                    path += ".png";
                    UnixFileLocker lock = new UnixFileLocker(lockPath);

                    // The PNG is written only when tryLock returns a non-negative value; otherwise
                    // this frame's snapshot is dropped.
                    if (lock.tryLock() >= 0)
                    {
                        FileOutputStream out = new FileOutputStream(path);

                        // A quality of 100 is passed, although PNG compression is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        lock.unlock();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setVisibility(int a_visibility)
    {
        // The request is stored even when it is not applied, so the load callbacks can reapply it
        // later.
        m_visibility = a_visibility;

        // Any request other than an allowed VISIBLE, including GONE, becomes INVISIBLE, so the
        // view keeps its place in the layout.
        if (a_visibility == View.VISIBLE && m_allowSetVisible)
        {
            super.setVisibility(View.VISIBLE);
        }
        else
        {
            super.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void removeSnapshot()
    {
        String path = m_activity.getFilesDir().getAbsolutePath();
        if (!path.endsWith("/")) {
            path += "/";
        }
        path += m_activity.pokerViewsSnapshotsDir + m_activity.webViewSnapshotFilePrefix + getTag().toString() + ".png";
        File file = new File(path);
        // The exists check makes removal do nothing when no snapshot was written.
        if (file.exists()) {
            file.delete();
        }
    }

	@Override
	public void enableSnapshooting(boolean a_isEnabled)
	{
		// Takes effect on the next draw; turning it off stops new PNGs but does not delete an
		// existing one.
		m_isEnabledSnapshooting = a_isEnabled;
	}
}
