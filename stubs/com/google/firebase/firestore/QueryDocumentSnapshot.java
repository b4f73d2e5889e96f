// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import java.util.Map;

/** A document snapshot from a query result; it always exists. */
public class QueryDocumentSnapshot extends DocumentSnapshot
{
	QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data)
	{
		super(reference, data);
	}
}
