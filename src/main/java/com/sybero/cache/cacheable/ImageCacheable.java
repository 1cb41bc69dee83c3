package com.sybero.cache.cacheable;

/**
 * FUNC : 图片缓存
 */
public interface ImageCacheable extends FileCacheable {

}
