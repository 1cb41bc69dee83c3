package com.sybero.cache;

import com.sybero.cache.cacheable.FileCacheable;

/**
 * 文件缓存实现类<br/>
 * 提供对文件数据进行缓存的功能类
 */
public class FileCache implements FileCacheable {

}
