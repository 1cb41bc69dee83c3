package com.sybero.cache.cacheable;

/**
 * FUNC : 缓存
 */
public interface Cacheable {

}
