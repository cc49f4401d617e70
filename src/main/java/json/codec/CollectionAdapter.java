/*
 * Converts between Java collections and a_2 arrays. canHandle accepts any Collection type.
 * deserialize builds a collection that fits the requested raw type, takes the element type from
 * its first type argument and converts each element through JsonBinder.fromObject. serialize
 * copies the elements, each passed through JsonSerializer.toSerializable, into a new ArrayList.
 */
package json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeSet;

/**
 * 集合类型的数据适配器
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class CollectionAdapter implements Deserializer, Serializer {
	
	@Override
	final public boolean canHandle(Class<?> clazz) {
		return Collection.class.isAssignableFrom(clazz);
	}

	@Override
	final public Object deserialize(Object o, Type clazz) {
		// 数组类型必须是JSONArray对象
		if (!o.getClass().equals(org.json.alipay.a_2.class)) {
			return null;
		}
		Class<?> claz = types.TypeUtils.getRawClass(clazz);
		org.json.alipay.a_2 array = (org.json.alipay.a_2) o;
		Collection object = createCollection(claz, clazz);

		Type t;
		// 泛型类型
		if (clazz instanceof ParameterizedType) {
			ParameterizedType p_t = (ParameterizedType) clazz;
			// 获取泛型的类型
			t = p_t.getActualTypeArguments()[0];
		} else {
			// 不是泛型类型的类型，直接抛出异常
			throw new IllegalArgumentException("Does not support the implement for generics.");
		}
	
		// Elements are added in index order; a HashSet or TreeSet target then reorders them and
		// drops duplicates.
		for (int i = 0; i < array.a(); i++) {

			Object ob = JsonBinder.fromObject(array.a(i), t);
			object.add(ob);
		}

		return object;
	}

	@Override
	final public Object serialize(Object o) {
		Collection list = (Collection) o;
		// Always an ArrayList, whatever the source type, in iteration order; JsonSerializer.toJson
		// relies on this when it casts to List.
		ArrayList objects = new ArrayList();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object temp = iter.next();
			objects.add(JsonSerializer.toSerializable(temp));
		}
		return objects;
	}

	private static Collection<Object> createCollection(Class<?> raw, Type t) {
		Collection<Object> collection;
		// AbstractCollection is checked first because it is a supertype of HashSet and would
		// otherwise get a set.
		if (raw == AbstractCollection.class) {
			collection = new ArrayList<Object>();
		} else if (raw.isAssignableFrom(HashSet.class)) {
			collection = new HashSet<Object>();
		} else if (raw.isAssignableFrom(LinkedHashSet.class)) {
			collection = new LinkedHashSet<Object>();
		} else if (raw.isAssignableFrom(TreeSet.class)) {
			collection = new TreeSet<Object>();
		} else if (raw.isAssignableFrom(ArrayList.class)) {
			collection = new ArrayList<Object>();
		} else if (raw.isAssignableFrom(EnumSet.class)) {
			// EnumSet.noneOf needs the element class, which is taken from the first type argument.
			Type elementType = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : Object.class;
			collection = EnumSet.noneOf((Class) elementType);
		} else {
			try {
				// Any other type, such as LinkedList, needs a no-argument constructor; interfaces
				// or a failing constructor end in IllegalArgumentException.
				collection = (Collection<Object>) raw.newInstance();
			} catch (Exception ex) {
				throw new IllegalArgumentException("create instane error, class " + raw.getName());
			}
		}
		return collection;
	}

}
