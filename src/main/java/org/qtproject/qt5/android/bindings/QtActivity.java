/*
 * Carries out the native side's commands on poker views, each addressed by an integer id. Every
 * change is posted with runOnUiThread and finds its view in m_webViews only when it runs, so calls
 * keep their order and an id with no view is silently ignored. All views sit in one FrameLayout
 * and are placed by their left and top margins. Results go back through JavaToCPPCalls: events
 * from the views, the picked image once the picker returns, and the device token. onCreate must
 * run first, since it makes the layout and the snapshot folder.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.draverex.poker.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

// The native side calls the NativeCalls methods from its own thread.
public class QtActivity extends Activity implements NativeCalls
{
	private static final int WEB_VIEW = 0; // the only type of poker view
	private static final int PICK_IMAGE_REQUEST = 1;

	/**
	 * Relative to getFilesDir(). A view's snapshot path is this folder plus
	 * webViewSnapshotFilePrefix plus its id, with .png for the image and .lock for its lock file,
	 * as the tests build it.
	 */
	public final String pokerViewsSnapshotsDir = "pokerViewsSnapshots/";
	public final String webViewSnapshotFilePrefix = "webView";

	private FrameLayout m_mainLayout;
	/**
	 * Concurrent because getVisibilityForPokerView reads it on the caller's thread while the UI
	 * thread adds and removes views.
	 */
	private final ConcurrentHashMap<Integer, PokerWebView> m_webViews = new ConcurrentHashMap<>();
	/**
	 * Where onActivityResult writes the picked image; setTemporaryImagePath must be called before
	 * pickImage.
	 */
	private String m_temporaryImagePath;
	private int m_maxImageSize;

	private interface WebViewCall
	{
		void run(PokerWebView a_view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new File(getFilesDir(), pokerViewsSnapshotsDir).mkdirs();
		m_mainLayout = new FrameLayout(this);
		setContentView(m_mainLayout);

		for (String lib : getResources().getStringArray(R.array.qt_libs))
			System.loadLibrary(lib);
	}

	// Runs the call on the UI thread with the web view of that id, if there is one.
	private void withWebView(final int a_id, final WebViewCall a_call)
	{
		runOnUiThread(() -> {
			PokerWebView view = m_webViews.get(a_id);
			if (view != null)
				a_call.run(view);
		});
	}

	@Override
	public void createNewPokerView(int id, int a_typeOfView)
	{
		// Any other type is ignored, so later calls for that id do nothing.
		if (a_typeOfView == WEB_VIEW)
			runOnUiThread(() -> {
				PokerWebView view = new PokerWebView(this, this);
				// The tag is the id, so findViewWithTag(id) finds the view from the window.
				view.setTag(id);
				m_webViews.put(id, view);
			});
	}

	@Override
	public void attachPokerViewToMainLayout(int id, int a_typeOfView, int a_leftCorner, int a_topCorner, int a_width, int a_height)
	{
		withWebView(id, view -> m_mainLayout.addView(view, new FrameLayout.LayoutParams(a_width, a_height)));
		// Posted after the addView task, so by then the view has the FrameLayout params that
		// movePokerView casts to.
		movePokerView(id, a_leftCorner, a_topCorner, a_typeOfView);
	}

	@Override
	public void movePokerView(int id, int a_leftCorner, int a_topCorner, int a_typeOfView)
	{
		withWebView(id, view -> {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.leftMargin = a_leftCorner;
			params.topMargin = a_topCorner;
			view.setLayoutParams(params);
		});
	}

	@Override
	public void resizePokerView(int id, int a_width, int a_height, int a_typeOfView)
	{
		withWebView(id, view -> {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.width = a_width;
			params.height = a_height;
			view.setLayoutParams(params);
		});
	}

	@Override
	public void setVisibilityForPokerView(int id, int a_visibility, int a_typeOfView)
	{
		withWebView(id, view -> view.setVisibility(a_visibility));
	}

	@Override
	public int getVisibilityForPokerView(int id, int a_typeOfView)
	{
		// Read on the caller's thread rather than posted, so a visibility change that is still
		// queued is not seen yet. An unknown id reports GONE.
		PokerWebView view = m_webViews.get(id);
		return view != null ? view.getVisibility() : View.GONE;
	}

	@Override
	public void removePokerView(int id, int a_typeOfView)
	{
		withWebView(id, view -> {
			// After this the id is free and the view's snapshot file is deleted.
			m_mainLayout.removeView(view);
			m_webViews.remove(id);
			view.removeSnapshot();
		});
	}

	@Override
	public void enableSnapshootingForPokerView(int id, int a_typeOfView, boolean a_enable)
	{
		withWebView(id, view -> view.enableSnapshooting(a_enable));
	}

	@Override
	public void loadUrlAtWebView(int id, String a_url)
	{
		withWebView(id, view -> view.loadUrl(a_url));
	}

	@Override
	public void loadHtmlAtWebView(int id, String a_html)
	{
		withWebView(id, view -> view.loadDataWithBaseURL(null, a_html, "text/html", "UTF-8", null));
	}

	@Override
	public void setVerticalScrollBarEnabledForWebView(int a_id, boolean a_enable)
	{
		withWebView(a_id, view -> view.setVerticalScrollBarEnabled(a_enable));
	}

	@Override
	public void setHorizontalScrollBarEnabledForWebView(int a_id, boolean a_enable)
	{
		withWebView(a_id, view -> view.setHorizontalScrollBarEnabled(a_enable));
	}

	@Override
	public void setIsBanner(int id, boolean a_isBanner)
	{
		withWebView(id, view -> view.setIsBanner(a_isBanner));
	}

	@Override
	public void setScreenOrientation(int a_orientation)
	{
		runOnUiThread(() -> setRequestedOrientation(a_orientation));
	}

	@Override
	public void installApk(String a_packagePath)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(a_packagePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		runOnUiThread(() -> startActivity(intent));
	}

	@Override
	public void setTemporaryImagePath(String a_path)
	{
		m_temporaryImagePath = a_path;
	}

	@Override
	public void pickImage(int maxSize)
	{
		m_maxImageSize = maxSize;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		runOnUiThread(() -> startActivityForResult(intent, PICK_IMAGE_REQUEST));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE_REQUEST)
			return;

		boolean success = false;
		// A missing or unreadable image throws here, and the picking fails.
		if (resultCode == RESULT_OK)
			try (InputStream in = getContentResolver().openInputStream(data.getData()))
			{
				Bitmap image = BitmapFactory.decodeStream(in);
				// Never enlarges. For a 96x48 image and maxSize 48, scale is min(1, 48/96) = 0.5,
				// giving 48x24. A maxSize of 0 gives a 0x0 size, which createScaledBitmap rejects,
				// so picking fails.
				float scale = Math.min(1f, (float) m_maxImageSize / Math.max(image.getWidth(), image.getHeight()));
				image = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), true);
				try (FileOutputStream out = new FileOutputStream(m_temporaryImagePath))
				{
					// PNG is lossless, so the quality 100 is ignored; success is whether compress
					// wrote the image.
					success = image.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		// Reported for every result of this request, so a cancel reports false.
		JavaToCPPCalls.imagePickingFinished(success);
	}

	@Override
	public void getDeviceToken()
	{
		// Switched on before reading, so later token refreshes are forwarded too. A null token is
		// not reported here, and only a refresh can deliver one.
		PokerFirebaseInstanceIDService.setHandleDeviceTokenUpdates(true);
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token != null)
			JavaToCPPCalls.deviceTokenReceived(token);
	}
}
