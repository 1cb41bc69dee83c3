/*
 * Declares a String-keyed key-value store: typed put overloads for primitives, String,
 * Serializable and Object; typed getters, where the primitive ones take a default value; and bulk
 * read through getAll, removal that returns an Object, an existence check and clearing of every
 * entry.
 */
package com.sybero.cache.cacheable;

import java.io.Serializable;
import java.util.Map;

/**
 * FUNC : 键值对缓存
 */
public interface PairCacheable extends Cacheable {
	void put(String key, double value);

	void put(String key, float value);

	void put(String key, int value);

	void put(String key, long value);

	void put(String key, Serializable value);

	void put(String key, Object value);

	void put(String key, String value);

	void put(String key, boolean value);

	Object get(String key);

	int getInt(String key, int defValue);

	long getLong(String key, long defValue);

	float getFloat(String key, float defValue);

	double getDouble(String key, double defValue);

	boolean getBoolean(String key, boolean defValue);

	String getString(String key);

	Serializable getSerializable(String key);

	Map<String, ?> getAll();

	Object remove(String key);

	boolean exists(String key);

	void clear();
}
