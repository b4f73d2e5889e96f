// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import java.util.Map;

/** Immutable copy of one document as it was when read; data is null when the document did not exist. */
public class DocumentSnapshot
{
	private final DocumentReference reference;
	final Map<String, Object> data;

	DocumentSnapshot(DocumentReference reference, Map<String, Object> data)
	{
		this.reference = reference;
		this.data = data;
	}

	public boolean exists()
	{
		return data != null;
	}

	public String getId()
	{
		return reference.getId();
	}

	public DocumentReference getReference()
	{
		return reference;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getData()
	{
		return data == null ? null : (Map<String, Object>) Mapper.copy(data);
	}

	public Object get(String field)
	{
		Object value = data == null ? Mapper.MISSING : Mapper.lookup(data, field);
		return value == Mapper.MISSING ? null : Mapper.copy(value);
	}

	public String getString(String field)
	{
		return typed(field, String.class);
	}

	public Long getLong(String field)
	{
		Number n = typed(field, Number.class);
		return n == null ? null : n.longValue();
	}

	public Boolean getBoolean(String field)
	{
		return typed(field, Boolean.class);
	}

	public boolean contains(String field)
	{
		return data != null && Mapper.lookup(data, field) != Mapper.MISSING;
	}

	public <T> T toObject(Class<T> valueType)
	{
		return data == null ? null : valueType.cast(Mapper.convert(data, valueType));
	}

	private <T> T typed(String field, Class<T> type)
	{
		Object value = get(field);
		if (value != null && !type.isInstance(value))
		{
			throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
		}
		return type.cast(value);
	}
}
