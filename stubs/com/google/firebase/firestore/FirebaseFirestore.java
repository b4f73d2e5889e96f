// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

/** Entry point; every instance shares one static in-memory store. */
public class FirebaseFirestore
{
	private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

	private FirebaseFirestore()
	{
	}

	public static FirebaseFirestore getInstance()
	{
		return INSTANCE;
	}

	public CollectionReference collection(String collectionPath)
	{
		return new CollectionReference(Store.checkPath(collectionPath, false));
	}

	public DocumentReference document(String documentPath)
	{
		return new DocumentReference(Store.checkPath(documentPath, true));
	}

	/** Here: wipes every document and drops every snapshot listener. */
	public Task<Void> clearPersistence()
	{
		Store.clear();
		return Store.done(null);
	}
}
