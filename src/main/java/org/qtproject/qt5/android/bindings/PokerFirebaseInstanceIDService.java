/*
 * Receives Firebase instance-ID token refreshes and forwards each new token to native code. Tokens
 * are forwarded only after setHandleDeviceTokenUpdates(true) has been called, and until then
 * refreshed tokens are only logged.
 */
package org.qtproject.qt5.android.bindings;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PokerFirebaseInstanceIDService extends FirebaseInstanceIdService
{
	private static final String TAG = "PokerFirebaseIIDService";
	/**
	 * Static, so one flag is shared by every service instance; it starts false.
	 */
	private static boolean sm_handleDeviceTokenUpdates = false;

	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "Refreshed token: " + refreshedToken);

		// Hand the token to the native code if it is listening for updates.
		sendRegistrationToServer(refreshedToken);
	}

	public static void setHandleDeviceTokenUpdates(boolean a_handleDeviceTokenUpdates) {
		sm_handleDeviceTokenUpdates = a_handleDeviceTokenUpdates;
	}

	private void sendRegistrationToServer(String token) {
		// Exceptions thrown by the native call are caught and discarded, so a token refresh never
		// fails because of them.
		try {
			if (sm_handleDeviceTokenUpdates)
				JavaToCPPCalls.deviceTokenReceived(token);
		}
		catch(Exception e) {}
	}
}
