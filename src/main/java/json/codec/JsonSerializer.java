/*
 * Converts Java objects to JSON text in two steps. toSerializable reduces an object, through the
 * first matching adapter, to simple values, lists and maps. toJson then wraps that result in a_2
 * or b_2 and returns its string form.
 */
package json.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * JSON的序列化逻辑
 * 
 * 
 */
public final class JsonSerializer {

	/**
	 * Same order as JsonBinder but with no DeserializeOnlyAdapter; the first adapter that accepts
	 * the class and returns non-null wins, with BeanAdapter last.
	 */
	private static List<Serializer> serializers = new ArrayList<Serializer>();
	static {

		serializers.add(new IdentityAdapter());
		serializers.add(new PrimaryTypeAdapter());
		serializers.add(new SecondaryTypeAdapter());
		serializers.add(new TertiaryTypeAdapter());
		serializers.add(new CollectionAdapter());
		serializers.add(new LateTypeAdapter());

		// 最后到BeanAdapter
		serializers.add(new BeanAdapter());
	}

	/**
	 * 对象序列化为JSON
	 * 
	 * @param object 序列化的对象
	 * @return 生成的JSON字符串
	 */
	final public static String toJson(Object object) {

		if (object == null) {
			return null;
		}
		object = toSerializable(object);
		if (types.TypeUtils.isSimpleType(object.getClass())) {
			// Simple values are not wrapped; their string form goes to b_2.c, and its result is
			// returned.
			return org.json.alipay.b_2.c(object.toString());
		} else if (Collection.class.isAssignableFrom(object.getClass())) {
			// CollectionAdapter turns collections into an ArrayList, and that is what makes this
			// cast hold for them.
			List<?> list = (List<?>) object;
			org.json.alipay.a_2 array_json = new org.json.alipay.a_2(list);
			return array_json.toString();
		} else if (Map.class.isAssignableFrom(object.getClass())) {
			Map<?, ?> map = (Map<?, ?>) object;
			org.json.alipay.b_2 object_json = new org.json.alipay.b_2(map);
			return object_json.toString();
		}
		throw new IllegalArgumentException("Unsupported Class : " + object.getClass());
	}

	/*
	 * 预处理对象，对java类型的对象序列化
	 * 
	 * @param object 待序列化的对象
	 */
	final public static Object toSerializable(Object object) {

		if (object == null) {
			return null;
		}
		for (Serializer adapter : serializers) {

			if (adapter.canHandle(object.getClass())) {
				Object value = adapter.serialize(object);
				if (value != null) {
					return value;
				}
			}
		}
		// Reached when no adapter accepts the class, or when every one that does returns null.
		throw new IllegalArgumentException("Unsupported Class : " + object.getClass());
	}

}
