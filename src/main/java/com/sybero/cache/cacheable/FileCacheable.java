package com.sybero.cache.cacheable;

/**
 * FUNC : 文件缓存
 */
public interface FileCacheable extends Cacheable {

}
