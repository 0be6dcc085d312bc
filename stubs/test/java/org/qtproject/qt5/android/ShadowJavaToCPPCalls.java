// Stand-in for the native Qt/C++ side: a Robolectric shadow of JavaToCPPCalls that logs each call it gets.
package org.qtproject.qt5.android;

import android.util.Log;

import org.qtproject.qt5.android.bindings.JavaToCPPCalls;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JavaToCPPCalls.class)
public class ShadowJavaToCPPCalls
{
	@Implementation
	protected static void deviceTokenReceived(String a_deviceToken) { Log.d("JavaToCPPCalls", "deviceTokenReceived " + a_deviceToken); }

	@Implementation
	protected static void webViewLinkClicked(int a_id, String a_url) { Log.d("JavaToCPPCalls", "webViewLinkClicked " + a_id + " " + a_url); }

	@Implementation
	protected static void webViewLoadingFinished(int a_id, boolean a_success) { Log.d("JavaToCPPCalls", "webViewLoadingFinished " + a_id + " " + a_success); }

	@Implementation
	protected static void webViewWindowCloseRequested(int a_id) { Log.d("JavaToCPPCalls", "webViewWindowCloseRequested " + a_id); }

	@Implementation
	protected static void imagePickingFinished(boolean a_success) { Log.d("JavaToCPPCalls", "imagePickingFinished " + a_success); }
}
