/*
 * Converts between Java beans, Maps and org.json objects by reflection, with all methods static
 * and no shared state. Bean-to-Map and bean-to-JSON read each field declared on the object's own
 * class through a no-argument getX(), or isX() for boolean fields. Map-to-bean and JSON-to-bean
 * create the class with its no-arg constructor and pass values through setX(fieldType). The
 * JSON-to-bean path recurses into nested beans, arrays, lists and maps, where transform2List and
 * transform2Map call each other for nested JSON. Most reflection failures are logged and rethrown
 * as TransformException subclasses, each with a fixed message for the step that failed.
 */
package com.sybero.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransformUtils {

	/**
	 * Tag passed with every debug log call in this class.
	 */
	private static final String TAG = TransformUtils.class.getSimpleName();

	/**
	 * Common base for every conversion failure, so callers can catch one type; the subclasses
	 * below only fix the message and keep the reflection exception as the cause.
	 */
	public static class TransformException extends Exception {

		private static final String MESSAGE = "从JSONObject构造Object出错";

		public TransformException() {
			super(MESSAGE);
		}

		public TransformException(Throwable throwable) {
			super(MESSAGE, throwable);
		}

		public TransformException(String detailMessage) {
			super(detailMessage);
		}

		public TransformException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	/**
	 * Thrown when the target class declares no no-argument constructor.
	 */
	public static class ConstructorNotFoundException extends TransformException {
		private static final String MESSAGE = "未找到默认无参构造方法";

		public ConstructorNotFoundException() {
			super(MESSAGE);
		}

		public ConstructorNotFoundException(Throwable throwable) {
			super(MESSAGE, throwable);
		}

	}

	public static class SetterNotFoundException extends TransformException {
		private static final String MESSAGE = "未找到setter方法";

		public SetterNotFoundException() {
			super(MESSAGE);
		}

		public SetterNotFoundException(Throwable throwable) {
			super(MESSAGE, throwable);
		}

	}

	public static class ConstructorInvocationException extends TransformException {

		private static final String MESSAGE = "调用构造方法出错";

		public ConstructorInvocationException() {
			super(MESSAGE);
		}

		public ConstructorInvocationException(Throwable throwable) {
			super(MESSAGE, throwable);
		}
	}

	public static class SetterInvocationException extends TransformException {

		private static final String MESSAGE = "调用setter方法出错";

		public SetterInvocationException() {
			super(MESSAGE);
		}

		public SetterInvocationException(Throwable throwable) {
			super(MESSAGE, throwable);
		}
	}

	public static class GetterNotFoundException extends TransformException {
		private static final String MESSAGE = "未找到getter方法";

		public GetterNotFoundException() {
			super(MESSAGE);
		}

		public GetterNotFoundException(Throwable throwable) {
			super(MESSAGE, throwable);
		}

	}

	public static class GetterInvocationException extends TransformException {

		private static final String MESSAGE = "调用getter方法出错";

		public GetterInvocationException() {
			super(MESSAGE);
		}

		public GetterInvocationException(Throwable throwable) {
			super(MESSAGE, throwable);
		}
	}

	/**
	 * 将对象转换为Map
	 * 
	 * @param object
	 *            传入的Object必须为标准Bean类型（即内部的getter、setter方法名必须满足标准定义），否则转换一定会出错
	 * @return 返回将对象的数据转换为的Map
	 */
	public static Map<String, Object> transform2Map(Object object, boolean ignoreGetterNotFound)
			throws GetterNotFoundException, GetterInvocationException {
		// A null object gives a null map, not an empty one.
		if (object == null) {
			return null;
		}

		Map<String, Object> map = new HashMap<String, Object>();

		// getDeclaredFields returns only fields declared on this class, so inherited properties
		// are never read; static fields are visited like instance fields.
		Field[] fields = object.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				// Skipped because serializable beans declare this constant without a getter.
				if ("serialVersionUID".equals(field.getName())) {
					continue;
				}

				String fieldName = field.getName();
				Class<?> fieldClass = field.getType();
				Method getterMethod = null;
				try {
					// Getter name is derived from the field name, e.g. field "age" becomes
					// "getAge"; getDeclaredMethod finds only a zero-parameter method declared on
					// the class itself.
					getterMethod = object.getClass().getDeclaredMethod("get" + initialUppercase(fieldName));
				} catch (NoSuchMethodException e) {
					// Boolean fallback, e.g. field "active" then tries "isActive()".
					if (fieldClass == boolean.class || fieldClass == Boolean.class) {
						// 查找isXxx()方法
						try {
							getterMethod = object.getClass().getDeclaredMethod("is" + initialUppercase(fieldName));
						} catch (NoSuchMethodException e2) {
							// With ignoreGetterNotFound the field is simply left out of the map;
							// otherwise the failure from the get-lookup is the cause.
							if (!ignoreGetterNotFound) {
								Log.d(TAG, "transform2Map(): 未找到getter方法", e);
								throw new TransformUtils.GetterNotFoundException(e);
							} else {
								continue;
							}
						}
					} else {
						if (!ignoreGetterNotFound) {
							Log.d(TAG, "transform2Map(): 未找到getter方法", e);
							throw new TransformUtils.GetterNotFoundException(e);
						} else {
							continue;
						}
					}
				}

				Object value = null;
				try {
					// Any exception from invoke, whether an access failure or one thrown by the
					// getter itself, becomes GetterInvocationException.
					value = getterMethod.invoke(object);
				} catch (Exception e) {
					Log.d(TAG, "transform2Map(): getter方法调用失败", e);
					throw new TransformUtils.GetterInvocationException(e);
				}
				// Null values are omitted, so a missing key in the map means a null property.
				if (value != null) {
					map.put(fieldName, value);
				}
			}
		}

		return map;
	}

	/**
	 * 将对象转换为JSONObject object为自定义的JAVA
	 * Bean类型（即内部的getter、setter方法名必须满足标准定义），否则转换一定会出错
	 */
	public static JSONObject jsonWithObject(Object object, boolean ignoreGetterNotFound) throws JSONException, GetterNotFoundException,
			GetterInvocationException {
		if (object == null) {
			return null;
		}

		// Follows the same field and getter lookup as transform2Map(Object, boolean); only the
		// value handling below differs.
		JSONObject jsonObject = new JSONObject();

		Class<?> objectClass = object.getClass();
		Field[] fields = objectClass.getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				if ("serialVersionUID".equals(field.getName())) {
					continue;
				}

				String fieldName = field.getName();
				Class<?> fieldClass = field.getType();
				Method getterMethod = null;
				try {
					getterMethod = objectClass.getDeclaredMethod("get" + initialUppercase(fieldName));
				} catch (NoSuchMethodException e) {
					// fieldClass为boolean类型时，getter可能定义为isXxx()
					if (fieldClass == boolean.class || fieldClass == Boolean.class) {
						// 查找isXxx()方法
						try {
							getterMethod = objectClass.getDeclaredMethod("is" + initialUppercase(fieldName));
						} catch (NoSuchMethodException e2) {
							if (!ignoreGetterNotFound) {
								Log.d(TAG, "jsonWithObject(): 未找到getter方法", e);
								throw new TransformUtils.GetterNotFoundException(e);
							} else {
								continue;
							}
						}
					} else {
						if (!ignoreGetterNotFound) {
							Log.d(TAG, "jsonWithObject(): 未找到getter方法", e);
							throw new TransformUtils.GetterNotFoundException(e);
						} else {
							continue;
						}
					}
				}

				Object value = null;
				try {
					value = getterMethod.invoke(object);
				} catch (Exception e) {
					Log.d(TAG, "jsonWithObject(): getter方法调用失败", e);
					throw new TransformUtils.GetterInvocationException(e);
				}
				if (value != null) {
					// The wrapping choice comes from the declared field type, not the runtime
					// value; any other value, including a nested bean, is put as is without
					// recursive conversion.
					if (List.class.isAssignableFrom(fieldClass)) {
						jsonObject.put(fieldName, new JSONArray((List<?>) value));
					} else if (Map.class.isAssignableFrom(fieldClass)) {
						jsonObject.put(fieldName, new JSONObject((Map<?, ?>) value));
					} else {
						jsonObject.put(fieldName, value);
					}
				}
			}
		}

		return jsonObject;
	}

	/**
	 * Builds an object from alternating key and value arguments, e.g. ("id", 1, "name", "a") gives
	 * {"id":1,"name":"a"}; a repeated key keeps its last value.
	 */
	public static JSONObject jsonWithKeysAndValues(Object... keysAndValues) throws JSONException {
		JSONObject object = new JSONObject();

		if (keysAndValues != null && keysAndValues.length > 0) {
			int len = keysAndValues.length;
			// An odd count means a key without a value, so it is rejected before anything is put.
			if (len % 2 != 0) {
				throw new JSONException("参数错误，参数个数必须为偶数");
			}
			for (int i = 0; i < len; i += 2) {
				// Every even-position argument must be a String, otherwise the cast throws
				// ClassCastException.
				String key = (String) keysAndValues[i];
				Object value = keysAndValues[i + 1];
				object.put(key, value);
			}
		}

		return object;
	}

	/**
	 * Copies the arguments into an array in the same order; null or no arguments yield an empty
	 * array.
	 */
	public static JSONArray jsonArrayWithValues(Object... values) throws JSONException {
		JSONArray array = new JSONArray();

		if (values != null && values.length > 0) {
			int len = values.length;
			for (int i = 0; i < len; i++) {
				array.put(values[i]);
			}
		}

		return array;
	}

	/**
	 * Converts a map to JSON, recursing into nested maps; a null map returns null.
	 */
	public static JSONObject jsonWithMap(Map<String, Object> data) throws JSONException {
		if (data == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject();

		Set<Map.Entry<String, Object>> entrySet = data.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// Entries with null values are dropped rather than stored as JSON null.
			if (value != null) {
				if (value instanceof Map<?, ?>) {
					// Unchecked cast: nested maps are assumed to have String keys.
					Map<String, Object> valueMap = (Map<String, Object>) value;
					JSONObject jsonObj = jsonWithMap(valueMap);
					jsonObject.put(key, jsonObj);
				} else if (value instanceof List<?>) {
					jsonObject.put(key, new JSONArray((List<?>) value));
				} else {
					Class<?> valueCls = value.getClass();
					// Both branches put the value unchanged.
					if (valueCls.isArray()) {
						jsonObject.put(key, value);
					} else {
						jsonObject.put(key, value);
					}
				}
			}
		}

		return jsonObject;
	}

	/**
	 * Capitalises only the first character, e.g. "name" becomes "Name"; null or empty input is
	 * returned as is.
	 */
	private static String initialUppercase(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}

		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	/**
	 * 根据JSONObject构造Bean对象 data和clazz中只要有一个为null，则返回null
	 */
	public static <OBJ_TYPE> OBJ_TYPE transform(JSONObject data, Class<OBJ_TYPE> clazz)
			throws ConstructorNotFoundException, ConstructorInvocationException, JSONException, SetterNotFoundException,
			SetterInvocationException {
		// Stays null and is returned when either argument is null.
		OBJ_TYPE resultObj = null;

		if (data == null || clazz == null) {
			return resultObj;
		}

		Constructor<OBJ_TYPE> constructor = null;
		try {
			// getDeclaredConstructor can also return a non-public constructor; any failure to call
			// it surfaces as ConstructorInvocationException below.
			constructor = clazz.getDeclaredConstructor();
		} catch (NoSuchMethodException e) {
			Log.d(TAG, "transform(): 未找到默认无参构造方法", e);
			throw new ConstructorNotFoundException(e);
		}

		try {
			resultObj = constructor.newInstance();
		} catch (Exception e) {
			Log.d(TAG, "transform(): 调用无参构造方法失败", e);
			throw new ConstructorInvocationException(e);
		}

		// Only fields declared on clazz itself are filled; inherited fields keep their defaults.
		Field[] fields = clazz.getDeclaredFields();
		for (int i=0; i < fields.length; i++) {
			Field field = fields[i];
			String fieldName = field.getName();
			Class<?> fieldCls = field.getType();
			Object fieldValue = null;
			// Int and short fields are both read as an integer value from the JSON; a short field
			// takes it narrowed to a Short.
			if (fieldCls == int.class || fieldCls == Integer.class || fieldCls == short.class || fieldCls == Short.class) {
				fieldValue = JsonUtils.getInteger(data, fieldName);
				if (fieldValue != null && (fieldCls == short.class || fieldCls == Short.class)) {
					fieldValue = ((Integer) fieldValue).shortValue();
				}
			} else if (fieldCls == long.class || fieldCls == Long.class) {
				// Long fields come from a dedicated long read.
				fieldValue = JsonUtils.getLong(data, fieldName);
			} else if (fieldCls == double.class || fieldCls == Double.class || fieldCls == float.class || fieldCls == Float.class) {
				// Double and float share one read; a float field takes the double narrowed, e.g.
				// 1.5 becomes 1.5f.
				fieldValue = JsonUtils.getDouble(data, fieldName);
				if (fieldValue != null && (fieldCls == float.class || fieldCls == Float.class)) {
					fieldValue = ((Double) fieldValue).floatValue();
				}
			} else if (fieldCls == boolean.class || fieldCls == Boolean.class) {
				fieldValue = JsonUtils.getBoolean(data, fieldName);
			} else if (fieldCls == String.class) {
				fieldValue = JsonUtils.getString(data, fieldName);
			} else if (fieldCls == char.class || fieldCls == Character.class) {
				// JSON has no char type: the field takes the first character of the string.
				String charText = JsonUtils.getString(data, fieldName);
				fieldValue = (charText == null || charText.length() == 0) ? null : charText.charAt(0);
			} else {
				// Lists are converted recursively, so nested JSON objects become Maps and arrays
				// become Lists, never beans.
				if (List.class.isAssignableFrom(fieldCls)) {
					JSONArray arrJson = JsonUtils.getJSONArray(data, fieldName);
					fieldValue = transform2List(arrJson, true);
				} else if (Map.class.isAssignableFrom(fieldCls)) {
					JSONObject objJson = JsonUtils.getJSONObject(data, fieldName);
					// objJson is a JSONObject, so this resolves to the JSON-to-Map overload, not
					// the bean-to-Map one.
					fieldValue = transform2Map(objJson, true);
				} else if (fieldCls.isArray()) {
					// The array's element type comes from the field type, e.g. a Foo[] field
					// builds a Foo[] and turns each JSON object into a Foo.
					fieldValue = transform2Array(JsonUtils.getJSONArray(data, fieldName), fieldCls);
				} else if (fieldCls.isEnum()) {
					// Enum values are matched by constant name with equals, so the JSON value must
					// be a String such as "RED"; no match leaves the field unset.
					Object obj = JsonUtils.getObject(data, fieldName);
					int len = fieldCls.getEnumConstants().length;
					for (int i_enum=0; i_enum<len; i_enum++) {
						if (((Enum<?>) fieldCls.getEnumConstants()[i_enum]).name().equals(obj)) {
							fieldValue = fieldCls.getEnumConstants()[i_enum];
							break;
						}
					}
				} else {
					// Any other type is treated as a nested bean; a missing nested object returns
					// null and the field is skipped.
					fieldValue = transform(JsonUtils.getJSONObject(data, fieldName), fieldCls);
				}
			}

			// A null value skips the setter entirely, so the field keeps whatever the constructor
			// set.
			if (fieldValue != null) {
				Method setterMethod = null;
				try {
					// The setter's parameter type must equal the field type exactly, e.g. an int
					// field needs setX(int), not setX(Integer).
					setterMethod = clazz.getDeclaredMethod("set" + initialUppercase(fieldName), fieldCls);
				} catch (NoSuchMethodException e) {
					Log.d(TAG, "transform(): 未找到setter方法", e);
					throw new SetterNotFoundException(e);
				}

				try {
					// invoke unboxes the wrapper for a primitive parameter, so an Integer value
					// feeds setX(int).
					setterMethod.invoke(resultObj, fieldValue);
				} catch (Exception e) {
					Log.d(TAG, "transform(): 调用setter方法失败", e);
					throw new SetterInvocationException(e);
				}
			}
		}
		return resultObj;
	}
	
	// 根据Map构造Bean对象，只设置类型匹配的字段
	public static <OBJ_TYPE> OBJ_TYPE transform(Map<String, Object> data, Class<OBJ_TYPE> clazz) 
			throws ConstructorNotFoundException, ConstructorInvocationException, SetterNotFoundException, SetterInvocationException {
		// Unlike the JSON overload, only a null map returns null here.
		OBJ_TYPE resultObj = null;

		if (data == null) {
			return resultObj;
		}

		Constructor<OBJ_TYPE> constructor = null;
		try {
			constructor = clazz.getDeclaredConstructor();
		} catch (NoSuchMethodException e) {
			Log.d(TAG, "transform(): 未找到默认无参构造方法", e);
			throw new ConstructorNotFoundException(e);
		}

		try {
			resultObj = constructor.newInstance();
		} catch (Exception e) {
			Log.d(TAG, "transform(): 调用无参构造方法失败", e);
			throw new ConstructorInvocationException(e);
		}

		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			String fieldName = field.getName();
			Class<?> fieldCls = field.getType();
			// Values are taken as stored, with no numeric conversion: a Long stored for an int
			// field matches none of the tests below and is skipped.
			Object fieldValue = data.get(fieldName);
			// Map values are boxed, so a primitive field is matched by its box: the element of a
			// one-element int[] read back through Array.get is an Integer.
			if (fieldValue != null && (fieldCls.isAssignableFrom(fieldValue.getClass()) || fieldCls == fieldValue.getClass()
					|| (fieldCls.isPrimitive() && Array.get(Array.newInstance(fieldCls, 1), 0).getClass() == fieldValue.getClass()))) {
				Method setterMethod = null;
				try {
					setterMethod = clazz.getDeclaredMethod("set" + initialUppercase(fieldName), fieldCls);
				} catch (NoSuchMethodException e) {
					Log.d(TAG, "transform(): 未找到setter方法", e);
					throw new TransformUtils.SetterNotFoundException(e);
				}

				try {
					setterMethod.invoke(resultObj, fieldValue);
				} catch (Exception e) {
					Log.d(TAG, "transform(): 调用setter方法失败", e);
					throw new TransformUtils.SetterInvocationException(e);
				}
			}
		}

		return resultObj;
	}

	/**
	 * clazz may be the array type or its element type: String[].class and String.class both
	 * produce a String[] of the JSON array's length.
	 */
	public static Object transform2Array(JSONArray data, Class clazz) {
		Object array = null;
		if (data == null) {
			return array;
		}

		int len = data.length();
		if (clazz.isArray()) {
			Class ofArray = clazz.getComponentType();
			array = Array.newInstance(ofArray, len);
		} else {
			array = Array.newInstance(clazz, len);
		}
		// 元素为JSONObject时按数组的元素类型构造
		Class elementCls = clazz.isArray() ? clazz.getComponentType() : clazz;
		for (int i = 0; i < len; i++) {
			// Each element is read by index and placed at the same index.
			Object obj = JsonUtils.getObject(data, i);
			try {
				if (obj instanceof JSONObject) {
					// A JSON object element is built into a bean of the element type through
					// transform.
					obj = transform((JSONObject)obj, elementCls);
					Array.set(array, i, obj);
				} else {
					Array.set(array, i, obj);
				}
			} catch (Exception e) {
				Log.d(TAG, "transform2Array()出错: " + e.getMessage(), e);
			}
		}
		
		return array;
	}

	/**
	 * Builds one bean per element; every element must be a JSON object, since getJSONObject throws
	 * JSONException for anything else.
	 */
	public static <OBJ_TYPE> List<OBJ_TYPE> transform2List(JSONArray data, Class<OBJ_TYPE> clazz) throws JSONException,
			ConstructorNotFoundException, ConstructorInvocationException, SetterNotFoundException,
			SetterInvocationException {
		List<OBJ_TYPE> list = null;
		if (data == null) {
			return list;
		}

		list = new ArrayList<OBJ_TYPE>();
		
		int length = data.length();

		for (int i = 0; i < length; i++) {
			JSONObject jsonObj = data.getJSONObject(i);
			OBJ_TYPE obj = transform(jsonObj, clazz);
			list.add(obj);
		}

		return list;
	}

	/**
	 * Copies a JSON array into a List; with isRecursive nested arrays become Lists and nested
	 * objects become Maps, otherwise elements are added unchanged.
	 */
	public static List transform2List(JSONArray data, boolean isRecursive) throws JSONException {
		List list = null;
		if (data == null) {
			return list;
		}

		list = new ArrayList();

		int length = data.length();
		for (int i = 0; i < length; i++) {
			Object obj = data.get(i);
			if (isRecursive) {
				if (obj instanceof JSONArray) {
					List subList = transform2List((JSONArray)obj, true);
					if (subList != null) {
						list.add(subList);
					}
				} else if (obj instanceof JSONObject) {
					Map subMap = transform2Map((JSONObject)obj, true);
					if (subMap != null) {
						list.add(subMap);
					}
				} else {
					list.add(obj);
				}
			} else {
				list.add(obj);
			}
		}

		return list;
	}

	/**
	 * 将JSONObject转换为Map isRecursive为true时，内部的value为JSONObject或者JSONArray的也会全部转换
	 */
	public static Map<String, Object> transform2Map(JSONObject data, boolean isRecursive) throws JSONException {
		Map<String, Object> map = null;
		if (data == null) {
			return map;
		}

		map = new HashMap<String, Object>();

		JSONArray names = data.names();
		if (names != null) {
			int length = names.length();

			for (int i = 0; i < length; i++) {
				String name = names.getString(i);
				// Non-container values, including numbers, strings and JSON null markers, are
				// stored exactly as org.json returned them.
				Object obj = data.get(name);
				if (isRecursive) {
					if (obj instanceof JSONArray) {
						List subList = transform2List((JSONArray)obj, true);
						if (subList != null) {
							map.put(name, subList);
						}
					} else if (obj instanceof JSONObject) {
						Map subMap = transform2Map((JSONObject)obj, true);
						if (subMap != null) {
							map.put(name, subMap);
						}
					} else {
						map.put(name, obj);
					}
				} else {
					map.put(name, obj);
				}
			}
		}

		return map;
	}
}
