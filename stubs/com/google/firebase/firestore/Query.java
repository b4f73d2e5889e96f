// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Immutable query over one collection: filters, ordering, a startAfter cursor and a limit, evaluated in memory. */
public class Query
{
	public enum Direction
	{
		ASCENDING,
		DESCENDING
	}

	private static final class Filter
	{
		final String field;
		final String op;
		final Object value;

		Filter(String field, String op, Object value)
		{
			this.field = field;
			this.op = op;
			this.value = value;
		}
	}

	private static final class Order
	{
		final String field;
		final boolean descending;

		Order(String field, boolean descending)
		{
			this.field = field;
			this.descending = descending;
		}
	}

	private static final List<String> INEQUALITIES = Arrays.asList("<=", ">=");

	final String path;
	private final List<Filter> filters;
	private final List<Order> orders;
	private final long limit;
	private final DocumentSnapshot cursorDocument;
	private final List<Object> cursorValues;

	Query(String path)
	{
		this(path, Collections.emptyList(), Collections.emptyList(), -1, null, null);
	}

	private Query(String path, List<Filter> filters, List<Order> orders, long limit, DocumentSnapshot cursorDocument,
			List<Object> cursorValues)
	{
		this.path = path;
		this.filters = filters;
		this.orders = orders;
		this.limit = limit;
		this.cursorDocument = cursorDocument;
		this.cursorValues = cursorValues;
	}

	public Query whereEqualTo(String field, Object value)
	{
		return where(field, "==", value);
	}

	public Query whereIn(String field, List<?> values)
	{
		// The list is not checked here, so an empty list simply matches no document. Firestore
		// throws an IllegalArgumentException for an empty 'in' list.
		return where(field, "in", values);
	}

	public Query whereGreaterThanOrEqualTo(String field, Object value)
	{
		return where(field, ">=", value);
	}

	public Query whereLessThanOrEqualTo(String field, Object value)
	{
		return where(field, "<=", value);
	}

	public Query orderBy(String field)
	{
		return orderBy(field, Direction.ASCENDING);
	}

	public Query orderBy(String field, Direction direction)
	{
		List<Order> more = new ArrayList<>(orders);
		more.add(new Order(field, direction == Direction.DESCENDING));
		return new Query(path, filters, more, limit, cursorDocument, cursorValues);
	}

	public Query limit(long limit)
	{
		if (limit <= 0)
		{
			throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
		}
		return new Query(path, filters, orders, limit, cursorDocument, cursorValues);
	}

	public Query startAfter(DocumentSnapshot snapshot)
	{
		if (!snapshot.exists())
		{
			throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for startAfter().");
		}
		return new Query(path, filters, orders, limit, snapshot, null);
	}

	public Query startAfter(Object... fieldValues)
	{
		if (fieldValues.length > orders.size())
		{
			throw new IllegalArgumentException("Too many arguments provided to startAfter(): at most one per orderBy() clause.");
		}
		List<Object> values = new ArrayList<>();
		for (Object value : fieldValues)
		{
			values.add(Mapper.toStore(value));
		}
		return new Query(path, filters, orders, limit, null, values);
	}

	public Task<QuerySnapshot> get()
	{
		return Store.done(new QuerySnapshot(run()));
	}

	public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener)
	{
		return Store.watch(null, this, listener);
	}

	private Query where(String field, String op, Object value)
	{
		List<Filter> more = new ArrayList<>(filters);
		more.add(new Filter(field, op, Mapper.toStore(value)));
		return new Query(path, more, orders, limit, cursorDocument, cursorValues);
	}

	/** Evaluates the query against the store's current documents. */
	List<QueryDocumentSnapshot> run()
	{
		List<Order> sort = new ArrayList<>(orders);
		for (Filter f : filters)
		{
			if (sort.isEmpty() && INEQUALITIES.contains(f.op))
			{
				sort.add(new Order(f.field, false));
			}
		}
		boolean idDescending = !sort.isEmpty() && sort.get(sort.size() - 1).descending;
		List<QueryDocumentSnapshot> docs = new ArrayList<>();
		for (QueryDocumentSnapshot doc : Store.collection(path))
		{
			if (matches(doc.data, sort))
			{
				docs.add(doc);
			}
		}
		docs.sort((a, b) ->
		{
			for (Order o : sort)
			{
				int c = compareValues(Mapper.lookup(a.data, o.field), Mapper.lookup(b.data, o.field));
				if (c != 0)
				{
					return o.descending ? -c : c;
				}
			}
			int c = a.getId().compareTo(b.getId());
			return idDescending ? -c : c;
		});
		if (cursorDocument != null || cursorValues != null)
		{
			docs.removeIf(doc -> !afterCursor(doc, sort, idDescending));
		}
		return limit >= 0 && docs.size() > limit ? new ArrayList<>(docs.subList(0, (int) limit)) : docs;
	}

	private boolean matches(Map<String, Object> data, List<Order> sort)
	{
		for (Order o : sort)
		{
			if (Mapper.lookup(data, o.field) == Mapper.MISSING)
			{
				return false;
			}
		}
		for (Filter f : filters)
		{
			Object v = Mapper.lookup(data, f.field);
			if (v == Mapper.MISSING || !test(v, f))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean test(Object v, Filter f)
	{
		switch (f.op)
		{
			case "==":
				return compareValues(v, f.value) == 0;
			case "in":
				return contains(f.value, v);
			default:
				if (f.value == null || rank(v) != rank(f.value))
				{
					return false;
				}
				int c = compareValues(v, f.value);
				return f.op.equals("<=") ? c <= 0 : c >= 0;
		}
	}

	private static boolean contains(Object list, Object value)
	{
		if (list instanceof List)
		{
			for (Object o : (List<?>) list)
			{
				if (compareValues(o, value) == 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	private boolean afterCursor(QueryDocumentSnapshot doc, List<Order> sort, boolean idDescending)
	{
		int count = cursorDocument != null ? sort.size() : cursorValues.size();
		for (int i = 0; i < count; i++)
		{
			Order o = sort.get(i);
			Object bound = cursorDocument != null ? Mapper.lookup(cursorDocument.data, o.field) : cursorValues.get(i);
			int c = compareValues(Mapper.lookup(doc.data, o.field), bound == Mapper.MISSING ? null : bound);
			if (c != 0)
			{
				return o.descending ? c < 0 : c > 0;
			}
		}
		if (cursorDocument == null)
		{
			return false;
		}
		int c = doc.getId().compareTo(cursorDocument.getId());
		return idDescending ? c < 0 : c > 0;
	}

	/** Firestore's type order: null, booleans, numbers, timestamps, strings, geopoints, arrays, maps. */
	private static int rank(Object v)
	{
		return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Timestamp ? 3 : v instanceof String ? 4
				: v instanceof GeoPoint ? 5 : v instanceof List ? 6 : 7;
	}

	/** Total order over stored values; numbers compare numerically across Long and Double. */
	static int compareValues(Object a, Object b)
	{
		int ra = rank(a);
		int rb = rank(b);
		if (ra != rb)
		{
			return Integer.compare(ra, rb);
		}
		switch (ra)
		{
			case 0:
				return 0;
			case 1:
				return Boolean.compare((Boolean) a, (Boolean) b);
			case 2:
				if (a instanceof Long && b instanceof Long)
				{
					return Long.compare((Long) a, (Long) b);
				}
				double da = ((Number) a).doubleValue();
				double db = ((Number) b).doubleValue();
				return da < db ? -1 : da > db ? 1 : Boolean.compare(!Double.isNaN(da), !Double.isNaN(db));
			case 3:
				return ((Timestamp) a).compareTo((Timestamp) b);
			case 4:
				return ((String) a).compareTo((String) b);
			case 5:
				int c = Double.compare(((GeoPoint) a).getLatitude(), ((GeoPoint) b).getLatitude());
				return c != 0 ? c : Double.compare(((GeoPoint) a).getLongitude(), ((GeoPoint) b).getLongitude());
			case 6:
				List<?> la = (List<?>) a;
				List<?> lb = (List<?>) b;
				for (int i = 0; i < Math.min(la.size(), lb.size()); i++)
				{
					int ci = compareValues(la.get(i), lb.get(i));
					if (ci != 0)
					{
						return ci;
					}
				}
				return Integer.compare(la.size(), lb.size());
			default:
				return compareValues(entries(a), entries(b));
		}
	}

	/** A map as the list key1, value1, key2, value2, ... in key order, so maps compare like lists. */
	private static List<Object> entries(Object map)
	{
		List<Object> out = new ArrayList<>();
		for (Map.Entry<?, ?> e : new TreeMap<>((Map<?, ?>) map).entrySet())
		{
			out.add(e.getKey());
			out.add(e.getValue());
		}
		return out;
	}
}
