/*
 * Stores key-value pairs persistently in one SharedPreferences file named by CACHE_NAME_ROOT,
 * through one shared instance. Strings and most primitives go straight to the matching
 * SharedPreferencesUtils helper, doubles are kept as decimal text, and other objects are
 * Java-serialized and Base64-encoded into a string. A key should be read back with the getter that
 * matches the put overload used to write it.
 */
package com.sybero.cache;

import android.content.Context;
import android.util.Base64;

import com.sybero.cache.cacheable.PairCacheable;
import com.sybero.utils.Log;
import com.sybero.utils.SharedPreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * 基于SharedPreference的本地键值缓存
 */
public class LocalCache implements PairCacheable {

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static LocalCache localCache = null;

	/**
	 * Passed to every SharedPreferencesUtils call; it is the context given on the first
	 * getInstance call.
	 */
	private Context context = null;
	
	/**
	 * 配置根文件名字
	 */
	private static final String CACHE_NAME_ROOT = "_root_";
	
	private static final String TAG = LocalCache.class.getSimpleName();
	
	private LocalCache(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later calls return the existing instance whatever
	 * they pass. Synchronized so two threads cannot create two instances.
	 */
	public static synchronized LocalCache getInstance(Context context) {
		if (null == localCache) {
			localCache = new LocalCache(context);
		}
		return localCache;
	}

	@Override
	public boolean exists(String key) {
		return SharedPreferencesUtils.containsItem(context, CACHE_NAME_ROOT, key);
	}

	/**
	 * Serializes the value into a byte buffer, Base64-encodes it and stores the text under the
	 * key. A failure, such as a value whose class is not Serializable, is logged and nothing is
	 * stored; both streams are closed in finally either way.
	 */
	@Override
	public void put(String key, Object value) {
	    ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(value);
            byte[] data = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT breaks long output into lines; get decodes with the same flag, which
            // accepts them.
            String object = new String(Base64.encode(data, Base64.DEFAULT));
            SharedPreferencesUtils.setItem(context, CACHE_NAME_ROOT, key, object);
        } catch (Exception e) {
            Log.e(TAG, "保存对象到缓存失败: " + e.getMessage(), e);
        } finally {
            if (null != objectOutputStream) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage(), e);
                }
            }
            if (null != byteArrayOutputStream) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage(), e);
                }
            }
        }
	}

	/**
	 * Reverses put(String, Object): reads the stored text, Base64-decodes it and deserializes it.
	 * Returns null when the key is absent or deserialization fails, which is logged.
	 */
	@Override
	public Object get(String key) {
        Object inObject = null;
        String str = SharedPreferencesUtils.getItem(context, CACHE_NAME_ROOT, key, null);
        if(null != str) {
            byte[] b = Base64.decode(str.getBytes(), Base64.DEFAULT);
            ObjectInputStream objectInputStream = null;
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                byteArrayInputStream = new ByteArrayInputStream(b);
                objectInputStream =  new ObjectInputStream(byteArrayInputStream);
                inObject = objectInputStream.readObject();
            } catch(Exception e) {
                Log.e(TAG, "从缓存中获取对象失败: " + e.getMessage(), e);
            } finally {
                if (null != objectInputStream) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        Log.d(TAG, e.getMessage(), e);
                    }
                }
                if (null != byteArrayInputStream) {
                    try {
                        byteArrayInputStream.close();
                    } catch (IOException e) {
                        Log.d(TAG, e.getMessage(), e);
                    }
                }
            }
        }
		return inObject;
	}

	/**
	 * Stores the text as-is, not serialized, so read it with getString. A String argument picks
	 * this overload over put(String, Object) as the more specific match.
	 */
	@Override
	public void put(String key, String value) {
		SharedPreferencesUtils.setItem(context, CACHE_NAME_ROOT, key, value);
	}

	@Override
	public String getString(String key) {
		return SharedPreferencesUtils.getItem(context, CACHE_NAME_ROOT, key, null);
	}

	@Override
	public void put(String key, Serializable value) {
		// The cast selects the Object overload, which serializes the value; without it the call
		// would resolve to this same method and recurse.
		put(key, (Object) value);
	}

	@Override
	public Serializable getSerializable(String key) {
		return (Serializable) get(key);
	}

	@Override
	public void put(String key, int value) {
        SharedPreferencesUtils.setIntItem(context, CACHE_NAME_ROOT, key, value);
	}

	@Override
	public int getInt(String key, int defaultVal) {
		return SharedPreferencesUtils.getIntItem(context, CACHE_NAME_ROOT, key, defaultVal);
	}

	@Override
	public void put(String key, double value) {
		// Kept as decimal text, for example 2.5 becomes "2.5", which getDouble parses back.
		put(key, value + "");
	}

	@Override
	public double getDouble(String key, double defaultVal) {
		double val = defaultVal;
		String _val = getString(key);
		// Returns defaultVal when the key is absent or holds null; text that is not a number makes
		// parseDouble throw NumberFormatException.
		if (exists(key)) {
			if (null != _val) {
				val = Double.parseDouble(_val);
			}
		}
		return val;
	}

	@Override
	public void put(String key, long value) {
		SharedPreferencesUtils.setLongItem(context, CACHE_NAME_ROOT, key, value);
	}

	@Override
	public long getLong(String key, long defaultVal) {
		return SharedPreferencesUtils.getLongItem(context, CACHE_NAME_ROOT, key, defaultVal);
	}

	@Override
	public void put(String key, float value) {
		SharedPreferencesUtils.setFloatItem(context, CACHE_NAME_ROOT, key, value);
	}

	@Override
	public float getFloat(String key, float defaultVal) {
		return SharedPreferencesUtils.getFloatItem(context, CACHE_NAME_ROOT, key, defaultVal);
	}

	@Override
	public void put(String key, boolean value) {
		SharedPreferencesUtils.setBooleanItem(context, CACHE_NAME_ROOT, key, value);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultVal) {
		return SharedPreferencesUtils.getBooleanItem(context, CACHE_NAME_ROOT, key, defaultVal);
	}

	@Override
	public Object remove(String key) {
		return SharedPreferencesUtils.removeItem(context, CACHE_NAME_ROOT, key);
	}

	@Override
	public void clear() {
		SharedPreferencesUtils.clear(context, CACHE_NAME_ROOT);
	}

	@Override
	public Map<String, ?> getAll() {
		return SharedPreferencesUtils.getAll(context, CACHE_NAME_ROOT);
	}
}
