/*
 * Holds one upload field: its key plus one source, chosen by the constructor used, while the other
 * source fields stay null. Only the File and path constructors take a filename and content type at
 * construction. For byte and stream sources, these can be set later through the setters. No
 * constructor checks its source for null, so a reader has to test each getter to find the one that
 * is set.
 */
package com.sybero.module.http;

import java.io.File;
import java.io.InputStream;

/**
 * 上传文件参数：字段名及文件来源(File、路径、字节或流，其一)
 */
public class FileRequestParamEntry {

	private String key;
	private File file;
	private String path;
	private byte[] bytes;
	private InputStream inputStream;
	private String filename;
	private String contentType;

	public FileRequestParamEntry(String key, File file) {
		this.key = key;
		this.file = file;
	}

	public FileRequestParamEntry(String key, File file, String filename, String contentType) {
		this(key, file);
		this.filename = filename;
		this.contentType = contentType;
	}

	public FileRequestParamEntry(String key, String path) {
		this.key = key;
		this.path = path;
	}

	public FileRequestParamEntry(String key, String path, String filename, String contentType) {
		this(key, path);
		this.filename = filename;
		this.contentType = contentType;
	}

	public FileRequestParamEntry(String key, byte[] bytes) {
		this.key = key;
		this.bytes = bytes;
	}

	public FileRequestParamEntry(String key, InputStream inputStream) {
		this.key = key;
		this.inputStream = inputStream;
	}

	public String getKey() {
		return key;
	}

	public File getFile() {
		return file;
	}

	public String getPath() {
		return path;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
