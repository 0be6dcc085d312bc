// Stand-in for Firebase's FirebaseInstanceId (Google's servers make the token): the token is a random id made once.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
	private static final FirebaseInstanceId sm_instance = new FirebaseInstanceId();
	private final String m_token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return sm_instance;
	}

	public String getToken() {
		// Never null here, while Firebase's getToken gives null until a token has been made.
		return m_token;
	}
}
