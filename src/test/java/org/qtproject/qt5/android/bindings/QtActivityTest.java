/*
 * Plays the native side against QtActivity under Robolectric. Each test calls NativeCalls methods,
 * then checks the views, files and intents that result, along with the calls back to the native
 * side read through StartExample.nativeCalls. The tests run on the UI thread, where runOnUiThread
 * runs its task at once, so each effect can be checked on the next line.
 */
package org.qtproject.qt5.android.bindings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draverex.poker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QtActivityTest
{
	/**
	 * JUnit makes a new instance for each test, so each test gets its own launched activity.
	 */
	private final QtActivity m_activity = StartExample.launch();

	private PokerWebView attachedWebView(int id)
	{
		// Type 0 is WEB_VIEW; the view is placed at (10, 20) with size 300x200.
		m_activity.createNewPokerView(id, 0);
		m_activity.attachPokerViewToMainLayout(id, 0, 10, 20, 300, 200);
		// Found by its tag, which createNewPokerView sets to the id.
		return m_activity.getWindow().getDecorView().findViewWithTag(id);
	}

	@Test
	public void startMakesSnapshotFolderAndMainLayout()
	{
		assertTrue(new File(m_activity.getFilesDir(), m_activity.pokerViewsSnapshotsDir).isDirectory());
		assertTrue(((ViewGroup) m_activity.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
	}

	@Test
	public void pokerViewIsPlacedMovedResizedShownAndRemoved()
	{
		PokerWebView view = attachedWebView(1);
		m_activity.movePokerView(1, 30, 40, 0);
		m_activity.resizePokerView(1, 100, 50, 0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertArrayEquals(new int[] {30, 40, 100, 50}, new int[] {params.leftMargin, params.topMargin, params.width, params.height});
		// 4 is View.INVISIBLE.
		m_activity.setVisibilityForPokerView(1, 4, 0);
		assertEquals(4, m_activity.getVisibilityForPokerView(1, 0));
		m_activity.removePokerView(1, 0);
		// A null parent shows the view has left the main layout.
		assertNull(view.getParent());
	}

	@Test
	public void webContentLoadsAndLoadErrorsReportFailure()
	{
		PokerWebView view = attachedWebView(2);
		m_activity.loadUrlAtWebView(2, "http://localhost/table");
		assertEquals("http://localhost/table", shadowOf(view).getLastLoadedUrl());
		m_activity.loadHtmlAtWebView(2, "<p>Pot</p>");
		// loadHtmlAtWebView goes through loadDataWithBaseURL, so the HTML is its data.
		assertEquals("<p>Pot</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageFinished(view, "http://localhost/table");
		// A finished page reports success and an SSL error reports failure, in the order they
		// happen.
		client.onReceivedSslError(view, new SslErrorHandler(), null);
		assertEquals(List.of("webViewLoadingFinished 2 true", "webViewLoadingFinished 2 false"), StartExample.nativeCalls());
	}

	@Test
	public void linkClickAndWindowCloseGoToNativeSide()
	{
		PokerWebView view = attachedWebView(4);
		// True means the WebView does not follow the link itself; the native side gets it instead.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/rules"));
		shadowOf(view).getWebChromeClient().onCloseWindow(view);
		assertEquals(List.of("webViewLinkClicked 4 http://localhost/rules", "webViewWindowCloseRequested 4"), StartExample.nativeCalls());
	}

	@Test
	public void scrollBarsAreSwitched()
	{
		PokerWebView view = attachedWebView(6);
		m_activity.setVerticalScrollBarEnabledForWebView(6, false);
		// Switching one bar off leaves the other as it was.
		assertTrue(view.isHorizontalScrollBarEnabled() && !view.isVerticalScrollBarEnabled());
		m_activity.setHorizontalScrollBarEnabledForWebView(6, false);
		assertFalse(view.isHorizontalScrollBarEnabled());
	}

	@Test
	public void bannerTapOpensItsLink() throws Exception
	{
		PokerWebView view = attachedWebView(7);
		m_activity.setIsBanner(7, true);
		// As the page's showHTML(innerHTML) does: the WebView calls only @JavascriptInterface methods.
		Object htmlOut = shadowOf(view).getJavascriptInterface("HTMLOUT");
		// Every annotated method gets the same single HTML string, so each must take one String.
		for (Method method : htmlOut.getClass().getMethods())
			if (method.isAnnotationPresent(JavascriptInterface.class))
				method.invoke(htmlOut, "<html><a href=\"http://localhost/promo\">Win</a></html>");
		// A touch released at (1, 1) counts as the tap, and the started activity's data is the
		// link from the banner's HTML.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("http://localhost/promo", shadowOf(m_activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void snapshotIsWrittenUnlessLockedAndRemovedWithTheView()
	{
		PokerWebView view = attachedWebView(1);
		m_activity.enableSnapshootingForPokerView(1, 0, true);
		// Snapshot path for view 1; .png is the image and .lock is its lock file.
		String path = m_activity.getFilesDir() + "/" + m_activity.pokerViewsSnapshotsDir + m_activity.webViewSnapshotFilePrefix + 1;
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		UnixFileLocker other = new UnixFileLocker(path + ".lock");
		// Holding the lock here makes the view's draw skip writing the snapshot.
		assertEquals(0, other.tryLock());
		view.onDraw(canvas);
		assertFalse(new File(path + ".png").exists());
		other.unlock();

		// With the lock released, drawing writes a non-empty PNG.
		view.onDraw(canvas);
		assertTrue(new File(path + ".png").length() > 0);
		// The lock is free again, so the view gave it up after writing.
		assertEquals(0, other.tryLock());
		m_activity.removePokerView(1, 0);
		assertFalse(new File(path + ".png").exists());
		// The lock file's folder does not exist, so opening fails and tryLock gives a negative
		// result.
		assertTrue(new UnixFileLocker(path + "/missing.lock").tryLock() < 0);
	}

	@Test
	public void orientationAndApkInstall()
	{
		// 0 is SCREEN_ORIENTATION_LANDSCAPE.
		m_activity.setScreenOrientation(0);
		assertEquals(0, m_activity.getRequestedOrientation());
		m_activity.installApk("/sdcard/poker.apk");
		Intent install = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Uri.parse("file:///sdcard/poker.apk"), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void pickedImageIsScaledToMaxSizeAndCancelFails()
	{
		Uri picked = Uri.parse("content://media/picked/1"); // the 96x48 logo
		shadowOf(m_activity.getContentResolver()).registerInputStream(picked, m_activity.getResources().openRawResource(R.drawable.logo));
		String path = m_activity.getFilesDir() + "/picked.png";
		m_activity.setTemporaryImagePath(path);
		// Longest side 48: the 96x48 logo is scaled by 0.5 to 48x24, which is checked through its
		// area of 1152.
		m_activity.pickImage(48);
		Intent picker = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		shadowOf(m_activity).receiveResult(picker, QtActivity.RESULT_OK, new Intent().setData(picked));
		// A cancel with no data must still report false, and it writes nothing over the first
		// image.
		shadowOf(m_activity).receiveResult(picker, QtActivity.RESULT_CANCELED, null);

		assertEquals(List.of("imagePickingFinished true", "imagePickingFinished false"), StartExample.nativeCalls());
		Bitmap written = BitmapFactory.decodeFile(path);
		assertEquals(48 * 24, written.getWidth() * written.getHeight());
	}

	@Test
	public void tokenRefreshReachesNativeSideOnlyAfterGetDeviceToken()
	{
		Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
		// Before getDeviceToken the refresh reaches the service, but nothing is forwarded.
		Robolectric.buildService(PokerFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
		assertTrue(StartExample.nativeCalls().isEmpty());
		m_activity.getDeviceToken();
		Robolectric.buildService(PokerFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
		List<String> calls = StartExample.nativeCalls();
		assertEquals(2, calls.size());
		// Both the direct read and the refresh send the same token, since the stub makes it only
		// once.
		assertTrue(calls.get(0).startsWith("deviceTokenReceived ") && calls.get(0).equals(calls.get(1)));
	}
}
