// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

/** Address of one document ("users/abc"); writes apply at once, their tasks complete on the main looper. */
public class DocumentReference
{
	private final String path;

	DocumentReference(String path)
	{
		this.path = path;
	}

	public String getId()
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String getPath()
	{
		return path;
	}

	public CollectionReference collection(String collectionPath)
	{
		return new CollectionReference(Store.checkPath(path + "/" + collectionPath, false));
	}

	public Task<DocumentSnapshot> get()
	{
		return Store.done(Store.read(this));
	}

	public Task<Void> set(Object data)
	{
		Store.set(path, fields(data), false);
		return Store.done(null);
	}

	public Task<Void> set(Object data, SetOptions options)
	{
		// Any non-null SetOptions counts as a merge of every given field here. Firestore's
		// SetOptions.mergeFields(...) limits the merge to the named fields, and this stub ignores
		// that.
		Store.set(path, fields(data), options != null);
		return Store.done(null);
	}

	public Task<Void> update(Map<String, Object> data)
	{
		try
		{
			Store.update(path, fields(data));
			return Store.done(null);
		}
		catch (FirebaseFirestoreException e)
		{
			return Store.failed(e);
		}
	}

	public Task<Void> update(String field, Object value, Object... moreFieldsAndValues)
	{
		if (moreFieldsAndValues.length % 2 != 0)
		{
			throw new IllegalArgumentException("Missing value in call to update(): there must be an even number of arguments");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put(field, value);
		for (int i = 0; i < moreFieldsAndValues.length; i += 2)
		{
			if (!(moreFieldsAndValues[i] instanceof String))
			{
				throw new IllegalArgumentException("Field names passed to update() must be Strings");
			}
			data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
		}
		return update(data);
	}

	public Task<Void> delete()
	{
		Store.delete(path);
		return Store.done(null);
	}

	public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener)
	{
		return Store.watch(this, null, listener);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> fields(Object data)
	{
		Object value = Mapper.toStore(data);
		if (!(value instanceof Map))
		{
			throw new IllegalArgumentException("Document data must be a Map or a custom object, not " + data);
		}
		return (Map<String, Object>) value;
	}
}
