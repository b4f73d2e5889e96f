// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Package-private helper: the shared in-memory documents, the write rules and the snapshot listeners. */
final class Store
{
	private static final Object LOCK = new Object();
	private static final Map<String, Map<String, Object>> DOCS = new HashMap<>();
	private static final List<Watch> WATCHES = new ArrayList<>();

	private static final class Watch implements ListenerRegistration
	{
		final DocumentReference doc;
		final Query query;
		final EventListener<Object> listener;
		boolean delivered;
		Object last;
		volatile boolean removed;

		@SuppressWarnings("unchecked")
		Watch(DocumentReference doc, Query query, EventListener<?> listener)
		{
			this.doc = doc;
			this.query = query;
			this.listener = (EventListener<Object>) listener;
		}

		@Override
		public void remove()
		{
			removed = true;
			synchronized (LOCK)
			{
				WATCHES.remove(this);
			}
		}
	}

	private Store()
	{
	}

	static void post(Runnable action)
	{
		new Handler(Looper.getMainLooper()).post(action);
	}

	static <T> Task<T> done(T result)
	{
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		// The task completes on the next main-looper turn with no server round trip, whereas
		// Firestore completes a write's task only once the backend acknowledges it.
		post(() -> source.setResult(result));
		return source.getTask();
	}

	static <T> Task<T> failed(Exception error)
	{
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		post(() -> source.setException(error));
		return source.getTask();
	}

	/** Checks a slash path has no empty segments and an even (document) or odd (collection) segment count. */
	static String checkPath(String path, boolean document)
	{
		String[] segments = path == null ? new String[0] : path.split("/", -1);
		if (segments.length == 0 || Arrays.asList(segments).contains("") || (segments.length % 2 == 0) != document)
		{
			throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection") + " path: " + path);
		}
		return path;
	}

	static String parent(String path)
	{
		return path.substring(0, Math.max(0, path.lastIndexOf('/')));
	}

	static void clear()
	{
		synchronized (LOCK)
		{
			DOCS.clear();
			for (Watch w : WATCHES)
			{
				w.removed = true;
			}
			WATCHES.clear();
		}
	}

	static DocumentSnapshot read(DocumentReference ref)
	{
		synchronized (LOCK)
		{
			Map<String, Object> data = DOCS.get(ref.getPath());
			return new DocumentSnapshot(ref, data == null ? null : copyMap(data));
		}
	}

	/** Every document directly inside the collection, in no particular order. */
	static List<QueryDocumentSnapshot> collection(String path)
	{
		synchronized (LOCK)
		{
			List<QueryDocumentSnapshot> out = new ArrayList<>();
			// Documents come out in HashMap order, whereas Firestore's own collection queries
			// return them by ascending document ID when no order is given.
			for (Map.Entry<String, Map<String, Object>> e : DOCS.entrySet())
			{
				if (parent(e.getKey()).equals(path))
				{
					out.add(new QueryDocumentSnapshot(new DocumentReference(e.getKey()), copyMap(e.getValue())));
				}
			}
			return out;
		}
	}

	static void set(String path, Map<String, Object> fields, boolean merge)
	{
		synchronized (LOCK)
		{
			Map<String, Object> data;
			if (merge)
			{
				data = DOCS.containsKey(path) ? copyMap(DOCS.get(path)) : new LinkedHashMap<>();
				mergeInto(data, fields);
			}
			else
			{
				data = resolveMap(fields);
			}
			write(path, data);
		}
	}

	/** Applies field-path keyed changes to an existing document. */
	static void update(String path, Map<String, Object> fields) throws FirebaseFirestoreException
	{
		synchronized (LOCK)
		{
			if (!DOCS.containsKey(path))
			{
				throw new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
			}
			Map<String, Object> data = copyMap(DOCS.get(path));
			for (Map.Entry<String, Object> e : fields.entrySet())
			{
				String[] segments = e.getKey().split("\\.", -1);
				Map<String, Object> target = data;
				for (int i = 0; i < segments.length - 1; i++)
				{
					Object next = target.get(segments[i]);
					if (!(next instanceof Map))
					{
						next = new LinkedHashMap<String, Object>();
						target.put(segments[i], next);
					}
					target = asMap(next);
				}
				target.put(segments[segments.length - 1], resolve(e.getValue()));
			}
			write(path, data);
		}
	}

	static void delete(String path)
	{
		synchronized (LOCK)
		{
			write(path, null);
		}
	}

	static ListenerRegistration watch(DocumentReference doc, Query query, EventListener<?> listener)
	{
		Watch w = new Watch(doc, query, listener);
		synchronized (LOCK)
		{
			WATCHES.add(w);
			fire(w);
		}
		return w;
	}

	private static void write(String path, Map<String, Object> data)
	{
		if (data == null)
		{
			DOCS.remove(path);
		}
		else
		{
			DOCS.put(path, data);
		}
		String collection = parent(path);
		for (Watch w : new ArrayList<>(WATCHES))
		{
			if (w.doc != null ? w.doc.getPath().equals(path) : w.query.path.equals(collection))
			{
				fire(w);
			}
		}
	}

	/** Posts the watch's current snapshot to the main looper if it differs from the last one delivered. */
	private static void fire(Watch w)
	{
		Object snapshot;
		Object state;
		if (w.doc != null)
		{
			DocumentSnapshot s = read(w.doc);
			snapshot = s;
			state = s.data;
		}
		else
		{
			List<QueryDocumentSnapshot> docs = w.query.run();
			List<Object> ids = new ArrayList<>();
			for (QueryDocumentSnapshot d : docs)
			{
				ids.add(Arrays.asList(d.getId(), d.data));
			}
			snapshot = new QuerySnapshot(docs);
			state = ids;
		}
		if (w.delivered && Objects.equals(state, w.last))
		{
			return;
		}
		w.delivered = true;
		w.last = state;
		post(() ->
		{
			if (!w.removed)
			{
				// The error argument is always null in this stub, whereas Firestore calls the
				// listener with a null snapshot and a FirebaseFirestoreException when a listen
				// fails.
				w.listener.onEvent(snapshot, null);
			}
		});
	}

	private static void mergeInto(Map<String, Object> data, Map<String, Object> fields)
	{
		for (Map.Entry<String, Object> e : fields.entrySet())
		{
			Object old = data.get(e.getKey());
			if (e.getValue() instanceof Map && !((Map<?, ?>) e.getValue()).isEmpty() && old instanceof Map)
			{
				mergeInto(asMap(old), asMap(e.getValue()));
			}
			else
			{
				data.put(e.getKey(), resolve(e.getValue()));
			}
		}
	}

	private static Map<String, Object> resolveMap(Map<String, Object> fields)
	{
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : fields.entrySet())
		{
			out.put(e.getKey(), resolve(e.getValue()));
		}
		return out;
	}

	/** The stored form of a written value: maps field by field, other values copied. */
	private static Object resolve(Object value)
	{
		if (value instanceof Map)
		{
			return resolveMap(asMap(value));
		}
		return Mapper.copy(value);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object value)
	{
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> copyMap(Map<String, Object> data)
	{
		return (Map<String, Object>) Mapper.copy(data);
	}
}
