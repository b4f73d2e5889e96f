// Stand-in for Firebase Auth's sign-in result (Firebase Auth is not served here): carries the signed-in user; see README, "Stand-ins".
package com.google.firebase.auth;

public interface AuthResult
{
	FirebaseUser getUser();
}
