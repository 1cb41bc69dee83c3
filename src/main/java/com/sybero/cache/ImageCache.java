package com.sybero.cache;

import com.sybero.cache.cacheable.ImageCacheable;

/**
 * 图片缓存实现类<br/>
 * 提供对图片数据进行缓存的功能类
 */
public class ImageCache implements ImageCacheable {

}
