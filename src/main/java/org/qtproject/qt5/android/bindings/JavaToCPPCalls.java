/*
 * Declares static native entry points through which Java code reports device tokens, web view
 * events and image-picking results to the C++ side.
 */
package org.qtproject.qt5.android.bindings;

public class JavaToCPPCalls
{
	public static native void deviceTokenReceived(String a_deviceToken);
	public static native void webViewLinkClicked(int a_id, String a_url);
	public static native void webViewLoadingFinished(int  a_id, boolean a_success);
	public static native void webViewWindowCloseRequested(int  a_id);
	public static native void imagePickingFinished(boolean a_success);
}
