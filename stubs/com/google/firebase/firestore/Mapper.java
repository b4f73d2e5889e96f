// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/** Package-private helper: converts between Java objects and stored values, and reads stored values. */
final class Mapper
{
	/** Marks an absent field (as opposed to a field holding null). */
	static final Object MISSING = new Object();

	private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<>();

	private static final class Property
	{
		Method getter;
		Method setter;
		Field field;
	}

	private Mapper()
	{
	}

	/** Java value (POJO, Map, List, boxed number, ...) to its stored form. */
	static Object toStore(Object v)
	{
		if (v == null || v instanceof String || v instanceof Boolean || v instanceof Timestamp || v instanceof GeoPoint)
		{
			return v;
		}
		// Short and Byte are accepted here and stored as Long. The Firestore mapper rejects
		// numbers other than int, long, float and double with an IllegalArgumentException.
		if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
		{
			return ((Number) v).longValue();
		}
		if (v instanceof Double || v instanceof Float)
		{
			return ((Number) v).doubleValue();
		}
		if (v instanceof Date)
		{
			return new Timestamp((Date) v);
		}
		if (v instanceof Enum)
		{
			return ((Enum<?>) v).name();
		}
		if (v instanceof Map)
		{
			Map<String, Object> out = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
			{
				if (!(e.getKey() instanceof String))
				{
					throw new IllegalArgumentException("Maps with non-string keys are not supported");
				}
				out.put((String) e.getKey(), toStore(e.getValue()));
			}
			return out;
		}
		// Arrays, primitive ones included, are stored here as lists of their boxed elements. The
		// Firestore mapper refuses to serialize arrays and asks for Lists instead.
		if (v instanceof Collection || v.getClass().isArray())
		{
			List<Object> out = new ArrayList<>();
			for (Object o : v instanceof Collection ? (Collection<?>) v : Arrays.asList(boxed(v)))
			{
				out.add(toStore(o));
			}
			return out;
		}
		if (v instanceof Number || v instanceof Character || v instanceof Class)
		{
			throw new IllegalArgumentException("Values of type " + v.getClass().getName() + " are not supported");
		}
		Map<String, Object> out = new TreeMap<>();
		try
		{
			for (Map.Entry<String, Property> e : properties(v.getClass()).entrySet())
			{
				Property p = e.getValue();
				if (p.getter != null)
				{
					out.put(e.getKey(), toStore(p.getter.invoke(v)));
				}
				else if (p.field != null)
				{
					out.put(e.getKey(), toStore(p.field.get(v)));
				}
			}
		}
		catch (ReflectiveOperationException ex)
		{
			throw new RuntimeException("Could not serialize object of class " + v.getClass().getName(), ex);
		}
		return out;
	}

	/** Deep copy of a stored value (maps and lists are copied; other stored values are immutable). */
	static Object copy(Object v)
	{
		if (v instanceof Map)
		{
			Map<String, Object> out = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
			{
				out.put((String) e.getKey(), copy(e.getValue()));
			}
			return out;
		}
		if (v instanceof List)
		{
			List<Object> out = new ArrayList<>();
			for (Object o : (List<?>) v)
			{
				out.add(copy(o));
			}
			return out;
		}
		return v;
	}

	/** Value at a dotted field path ("a.b") in stored data, or MISSING. */
	static Object lookup(Map<String, Object> data, String path)
	{
		Object cur = data;
		for (String segment : path.split("\\.", -1))
		{
			if (!(cur instanceof Map) || !((Map<?, ?>) cur).containsKey(segment))
			{
				return MISSING;
			}
			cur = ((Map<?, ?>) cur).get(segment);
		}
		return cur;
	}

	/** Stored value to the given (possibly generic) Java type. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static Object convert(Object v, Type type)
	{
		if (type instanceof WildcardType)
		{
			return convert(v, ((WildcardType) type).getUpperBounds()[0]);
		}
		if (type instanceof TypeVariable)
		{
			return convert(v, ((TypeVariable<?>) type).getBounds()[0]);
		}
		if (v == null)
		{
			return null;
		}
		if (type instanceof GenericArrayType)
		{
			return toArray(v, ((GenericArrayType) type).getGenericComponentType());
		}
		Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
		Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if (raw == Object.class)
		{
			return copy(v);
		}
		if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class)
		{
			return primitive(v, raw);
		}
		if (raw == String.class || raw == Timestamp.class || raw == GeoPoint.class)
		{
			return expect(v, raw);
		}
		if (raw == Date.class)
		{
			return expect(v, Timestamp.class).toDate();
		}
		if (raw.isEnum())
		{
			return Enum.valueOf((Class<Enum>) raw, expect(v, String.class));
		}
		// Reading a stored list into an array type works here, through toArray. The Firestore
		// mapper rejects arrays as a target type.
		if (raw.isArray())
		{
			return toArray(v, raw.getComponentType());
		}
		if (Collection.class.isAssignableFrom(raw))
		{
			Collection<Object> out = raw.isAssignableFrom(ArrayList.class) ? new ArrayList<>()
					: raw.isAssignableFrom(LinkedHashSet.class) ? new LinkedHashSet<>() : (Collection<Object>) create(raw);
			for (Object o : expect(v, List.class))
			{
				out.add(convert(o, args != null ? args[0] : Object.class));
			}
			return out;
		}
		if (Map.class.isAssignableFrom(raw))
		{
			Map<String, Object> out = raw.isAssignableFrom(LinkedHashMap.class) ? new LinkedHashMap<>() : (Map<String, Object>) create(raw);
			for (Map.Entry<String, Object> e : ((Map<String, Object>) expect(v, Map.class)).entrySet())
			{
				out.put(e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
			}
			return out;
		}
		Map<String, Object> data = expect(v, Map.class);
		Object bean = create(raw);
		try
		{
			for (Map.Entry<String, Property> e : properties(raw).entrySet())
			{
				Property p = e.getValue();
				if (!data.containsKey(e.getKey()) || (p.setter == null && p.field == null))
				{
					continue;
				}
				Type target = p.setter != null ? p.setter.getGenericParameterTypes()[0] : p.field.getGenericType();
				Object value = convert(data.get(e.getKey()), target);
				if (value == null && target instanceof Class && ((Class<?>) target).isPrimitive())
				{
					continue;
				}
				if (p.setter != null)
				{
					p.setter.invoke(bean, value);
				}
				else
				{
					p.field.set(bean, value);
				}
			}
		}
		catch (ReflectiveOperationException ex)
		{
			throw new RuntimeException("Could not deserialize object of class " + raw.getName(), ex);
		}
		return bean;
	}

	private static Object[] boxed(Object array)
	{
		Object[] out = new Object[Array.getLength(array)];
		for (int i = 0; i < out.length; i++)
		{
			out[i] = Array.get(array, i);
		}
		return out;
	}

	private static Object toArray(Object v, Type component)
	{
		List<?> list = expect(v, List.class);
		Class<?> rawComponent = (Class<?>) (component instanceof ParameterizedType ? ((ParameterizedType) component).getRawType()
				: component instanceof Class ? component : Object.class);
		Object out = Array.newInstance(rawComponent, list.size());
		for (int i = 0; i < list.size(); i++)
		{
			Array.set(out, i, convert(list.get(i), component));
		}
		return out;
	}

	private static Object primitive(Object v, Class<?> raw)
	{
		if (raw == boolean.class || raw == Boolean.class)
		{
			return expect(v, Boolean.class);
		}
		Number n = expect(v, Number.class);
		String name = raw.getSimpleName().toLowerCase();
		// An int or Integer target narrows silently here: a stored 3000000000 read as int gives
		// -1294967296 (3000000000 − 4294967296). The Firestore mapper throws when the value is
		// outside the 32-bit range.
		return name.startsWith("int") ? n.intValue() : name.equals("long") ? n.longValue() : name.equals("double") ? n.doubleValue()
				: name.equals("float") ? n.floatValue() : name.equals("short") ? n.shortValue() : name.equals("byte") ? (Object) n.byteValue()
				: raw == Number.class ? n : expect(v, raw);
	}

	@SuppressWarnings("unchecked")
	private static <T> T expect(Object v, Class<T> type)
	{
		if (!type.isInstance(v))
		{
			throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getSimpleName());
		}
		return (T) v;
	}

	private static Object create(Class<?> type)
	{
		try
		{
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		}
		catch (NoSuchMethodException e)
		{
			throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor", e);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException("Could not create an instance of " + type.getName(), e);
		}
	}

	/** Bean properties of a class by stored name: public getters/setters and public fields, minus @Exclude. */
	private static Map<String, Property> properties(Class<?> type)
	{
		return PROPERTIES.computeIfAbsent(type, c ->
		{
			Map<String, Property> out = new TreeMap<>();
			Set<String> excluded = new HashSet<>();
			for (int pass = 0; pass < 2; pass++)
			{
				for (Method m : c.getMethods())
				{
					String n = m.getName();
					Class<?> r = m.getReturnType();
					boolean getter = m.getParameterCount() == 0 && r != void.class
							&& ((n.startsWith("get") && n.length() > 3) || (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class)));
					boolean setter = m.getParameterCount() == 1 && n.startsWith("set") && n.length() > 3;
					if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class || m.isBridge() || m.isSynthetic()
							|| (pass == 0 ? !getter : !setter))
					{
						continue;
					}
					String name = decapitalize(n.substring(n.startsWith("is") ? 2 : 3));
					if (m.isAnnotationPresent(Exclude.class))
					{
						excluded.add(name);
						continue;
					}
					Property p = out.computeIfAbsent(name, k -> new Property());
					if (pass == 0)
					{
						p.getter = accessible(m);
					}
					else if (p.setter == null || (p.getter != null && m.getParameterTypes()[0] == p.getter.getReturnType()))
					{
						p.setter = accessible(m);
					}
				}
			}
			for (Field f : c.getFields())
			{
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod))
				{
					continue;
				}
				if (f.isAnnotationPresent(Exclude.class))
				{
					excluded.add(f.getName());
					continue;
				}
				out.computeIfAbsent(f.getName(), k -> new Property()).field = accessible(f);
			}
			out.keySet().removeAll(excluded);
			return out;
		});
	}

	private static <T extends AccessibleObject> T accessible(T member)
	{
		try
		{
			member.setAccessible(true);
		}
		catch (RuntimeException ignored)
		{
			// Public members of public classes stay usable without it.
		}
		return member;
	}

	private static String decapitalize(String name)
	{
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
