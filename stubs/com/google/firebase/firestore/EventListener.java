// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

public interface EventListener<T>
{
	void onEvent(T value, FirebaseFirestoreException error);
}
