/*
 * Turns parsed JSON values or JSON text into Java objects of a requested type by trying a fixed,
 * ordered list of adapters.
 */
package json.codec;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON转换器，进行Json -> Java对象的转换
 * 
 */
public final class JsonBinder {

	/**
	 * Order matters: the first adapter that accepts the raw class and returns non-null wins, so
	 * BeanAdapter, which accepts every class, must stay last.
	 */
	static List<Deserializer> adapters;
	static {
		adapters = new ArrayList<Deserializer>();
		adapters.add(new IdentityAdapter());
		adapters.add(new PrimaryTypeAdapter());
		adapters.add(new SecondaryTypeAdapter());
		adapters.add(new TertiaryTypeAdapter());
		adapters.add(new DeserializeOnlyAdapter());
		adapters.add(new CollectionAdapter());
		adapters.add(new LateTypeAdapter());

		// 最后才到BeanAdapter
		adapters.add(new BeanAdapter());
	}

	/**
	 * 把JSONObject转换为javaBean
	 * @param 	o			待转换对象
	 * @param 	clazz	将要转换到的对象类型
	 * @return 转换后的Object对象
	 */
	@SuppressWarnings("unchecked")
	final public static <T> T fromObject(Object o, Type clazz) {
		Class<?> claz = types.TypeUtils.getRawClass(clazz);
		for (Deserializer adapter : adapters) {
			if (!adapter.canHandle(claz)) {
				continue;
			}
			// A null result lets later adapters try; if none yields a value, the method returns
			// null.
			Object value = adapter.deserialize(o, clazz);
			if (value != null) {
				return (T) value;
			}
		}
		return null;
	}

	public static final Object fromString(String json, Type t) {
		// Null or empty text gives null with no parsing.
		if (json == null || json.length() == 0)
			return null;
		json = json.trim();
		Object object = null;

		// Bracketed text becomes an a_2 and braced text a b_2; anything else, such as a bare
		// number, goes to the adapters as the trimmed string itself.
		if (json.startsWith("[") && json.endsWith("]")) {
			object = new org.json.alipay.a_2(json);
		} else if (json.startsWith("{") && json.endsWith("}")) {
			object = new org.json.alipay.b_2(json);
		} else {
			return fromObject(json, t);
		}
		return fromObject(object, t);
	}
	
	
}
