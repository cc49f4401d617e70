/*
 * Maps plain objects to and from field maps by reflection over the declared fields of the class
 * and every superclass up to Object. serialize turns each non-null field value through
 * JsonSerializer.toSerializable and keys it by field name. deserialize builds an instance with the
 * no-argument constructor and sets each field that passes the source's b(key) check, converting
 * the value through JsonBinder.fromObject. Both rethrow any failure unchecked.
 */
package json.codec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * JavaBean类型的数据适配器
 * 
 * 
 */
public final class BeanAdapter implements Deserializer, Serializer {

	public final Object serialize(Object object) {
		try {
			// Keys are sorted by field name. Superclasses are visited later, so a non-null
			// superclass field overwrites a subclass field of the same name.
			Map<String, Object> map = new TreeMap<String, Object>();
			Class<?> cls = object.getClass();
			Object value = null;
			while (true) {
				Field[] field = cls.getDeclaredFields();
				if (cls.equals(Object.class)) {
					break;
				}
			    if(field!=null&&field.length>0){
			    	for (Field fl : field) {
						value =null;
						// this$0 is the outer-instance reference that Java inner classes carry;
						// skipping it keeps the enclosing object out of the map.
						if (fl != null && !"this$0".equals(fl.getName())) {
							boolean access = fl.isAccessible();
							fl.setAccessible(true);
							value = fl.get(object);
							if (value != null) {
								fl.setAccessible(access);
								value = JsonSerializer.toSerializable(value);
							} 

						}
						// Null field values produce no key at all.
						if (value != null) {
							map.put(fl.getName(), value);
						}
					}	
			    }
				cls = cls.getSuperclass();
			}
			return map;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	final public boolean canHandle(Class<?> claz) {
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	final public Object deserialize(Object o, Type clazz) {
		try {
			// javabean类型,必须是JSONObject类对象
			if (!o.getClass().equals(org.json.alipay.b_2.class)) {
				return null;
			}
			org.json.alipay.b_2 object = (org.json.alipay.b_2) o;
			Class cls = (Class) clazz;
			// Needs an accessible no-argument constructor, or the exception is rethrown unchecked.
			Object result = cls.newInstance();
			while (true) {
				Field[] field = cls.getDeclaredFields();
				if (cls.equals(Object.class)) {
					break;
				}
				if (field != null && field.length > 0) {
					for (Field f : field) {
						String key = f.getName();
						Type t = f.getGenericType();
						// Fields that are both static and final are skipped; static non-final
						// fields are still set.
						if (object.b(key) && !(Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers()))) {
							f.setAccessible(true);
						    // 循环赋值
							f.set(result, JsonBinder.fromObject( object.a(key),
											t));
						
						}
					}
				}
				cls = cls.getSuperclass();
			}
			return result;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// 不声明受检异常而直接重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape with no throws clause; it never
		// returns, and callers write throw so no return is needed after it.
		throw (T) thrown;
	}
}
