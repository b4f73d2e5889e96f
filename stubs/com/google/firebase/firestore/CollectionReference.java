// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

/** Address of a collection ("users" or "users/abc/history"); also the query over all its documents. */
public class CollectionReference extends Query
{
	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	CollectionReference(String path)
	{
		super(path);
	}

	public String getId()
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String getPath()
	{
		return path;
	}

	public DocumentReference document()
	{
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 20; i++)
		{
			id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
		}
		return document(id.toString());
	}

	public DocumentReference document(String documentPath)
	{
		return new DocumentReference(Store.checkPath(path + "/" + documentPath, true));
	}

	public Task<DocumentReference> add(Object data)
	{
		DocumentReference reference = document();
		reference.set(data);
		return Store.done(reference);
	}
}
