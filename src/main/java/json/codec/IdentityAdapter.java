/*
 * Passes values of any type that TypeUtils.isSimpleType accepts through unchanged in both
 * directions.
 */
package json.codec;

import java.lang.reflect.Type;

/**
 * 基础类型的适配器
 * 
 */

public final class IdentityAdapter implements Deserializer, Serializer {
	final public boolean canHandle(Class<?> claz) {
		return types.TypeUtils.isSimpleType(claz);
	}

	final public Object deserialize(Object o, Type clazz) {
		return o;
	}

	final public Object serialize(Object o) {
		return o;
	}
}
