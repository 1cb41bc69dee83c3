/*
 * Keeps key-value pairs in an in-memory HashMap inside one shared instance, so values live only as
 * long as the process and are never written to storage. Each typed put boxes its value into the
 * map as-is, and each typed getter casts the stored object back, returning the default when the
 * key is missing or maps to null.
 */
package com.sybero.cache;

import com.sybero.cache.cacheable.PairCacheable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 会话缓存
 */
public class SessionCache implements PairCacheable {
	private static SessionCache sessionCache = null;

	/**
	 * 会话内存缓存
	 */
	private Map<String, Object> _cache = null;

	private SessionCache() {
		_cache = new HashMap<String, Object>();
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances, which would split the
	 * cached data.
	 */
	public static synchronized SessionCache getInstance() {
		if (null == sessionCache) {
			sessionCache = new SessionCache();
		}
		return sessionCache;
	}

	@Override
	public boolean exists(String key) {
		return _cache.containsKey(key);
	}

	@Override
	public void put(String key, Object value) {
		_cache.put(key, value);
	}

	@Override
	public Object get(String key) {
		return _cache.get(key);
	}

	@Override
	public void put(String key, String value) {
		_cache.put(key, value);
	}

	@Override
	public String getString(String key) {
		// The cast throws ClassCastException if the key holds a non-String value.
		return (String) _cache.get(key);
	}

	@Override
	public void put(String key, Serializable value) {
		_cache.put(key, value);
	}

	@Override
	public Serializable getSerializable(String key) {
		return (Serializable) _cache.get(key);
	}

	@Override
	public void put(String key, int value) {
		_cache.put(key, value);
	}

	@Override
	public int getInt(String key, int defaultVal) {
		Object val = _cache.get(key);
		if (null != val) {
			// The stored box must be an Integer: put(key, 5) stores Integer 5 and getInt returns
			// 5, while a value stored through put(key, 5L) is a Long and the cast throws
			// ClassCastException.
			defaultVal = (Integer) val;
		}
		return defaultVal;
	}

	@Override
	public void put(String key, double value) {
		_cache.put(key, value);
	}

	@Override
	public double getDouble(String key, double defaultVal) {
		Object val = _cache.get(key);
		if (null != val) {
			defaultVal = (Double) val;
		}
		return defaultVal;
	}

	@Override
	public void put(String key, long value) {
		_cache.put(key, value);
	}

	@Override
	public long getLong(String key, long defaultVal) {
		Object val = _cache.get(key);
		if (null != val) {
			defaultVal = (Long) val;
		}
		return defaultVal;
	}

	@Override
	public void put(String key, float value) {
		_cache.put(key, value);
	}

	@Override
	public float getFloat(String key, float defaultVal) {
		Object val = _cache.get(key);
		if (null != val) {
			defaultVal = (Float) val;
		}
		return defaultVal;
	}

	@Override
	public void put(String key, boolean value) {
		_cache.put(key, value);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultVal) {
		Object val = _cache.get(key);
		if (null != val) {
			defaultVal = (Boolean) val;
		}
		return defaultVal;
	}

	@Override
	public Object remove(String key) {
		return _cache.remove(key);
	}

	@Override
	public void clear() {
		_cache.clear();
	}

	@Override
	public Map<String, ?> getAll() {
		// Returns the live backing map, so changes made through it alter the cache itself.
		return _cache;
	}
}
