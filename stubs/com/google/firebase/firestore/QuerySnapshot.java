// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Immutable result of a query, in query order. */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot>
{
	private final List<QueryDocumentSnapshot> documents;

	QuerySnapshot(List<QueryDocumentSnapshot> documents)
	{
		this.documents = Collections.unmodifiableList(new ArrayList<>(documents));
	}

	public List<DocumentSnapshot> getDocuments()
	{
		return new ArrayList<>(documents);
	}

	public boolean isEmpty()
	{
		return documents.isEmpty();
	}

	public int size()
	{
		return documents.size();
	}

	public <T> List<T> toObjects(Class<T> clazz)
	{
		List<T> out = new ArrayList<>();
		for (QueryDocumentSnapshot document : documents)
		{
			out.add(document.toObject(clazz));
		}
		return out;
	}

	@Override
	public Iterator<QueryDocumentSnapshot> iterator()
	{
		return documents.iterator();
	}
}
