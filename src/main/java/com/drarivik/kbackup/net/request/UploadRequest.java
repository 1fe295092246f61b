/*
 * Task describing an upload: a named input stream with a size, a digest, fallback URLs, optional
 * encryption and a ValueHolder result kept apart from the inherited one.
 */
package com.drarivik.kbackup.net.request;

import com.drarivik.kbackup.net.listener.TaskCallback;

import java.io.InputStream;

public final class UploadRequest<T> extends AbstractTask<T> {

	private String name;
	private String digest;
	/**
	 * Size stays -1 until setSize is called.
	 */
	private long size = -1;
	private InputStream stream;
	private String[] fallbackUrls;
	private EncryptionSpec encryption;
	private ValueHolder<?> result3;

	public UploadRequest() {

	}

	/**
	 * Stores the fallback URL array by reference, and getFallbackUrls returns that same array.
	 */
	public UploadRequest(final String[] fallbackUrls, final TaskCallback callback) {
		this.fallbackUrls = fallbackUrls;
		this.callback = callback;
	}

	public final String getDigest() {
		return digest;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final long getSize() {
		return size;
	}

	public final void setSize(final long size) {
		this.size = size;
	}

	public final InputStream getStream() {
		return stream;
	}

	public final void setStream(final InputStream stream) {
		this.stream = stream;
	}

	public final String[] getFallbackUrls() {
		return fallbackUrls;
	}

	public final EncryptionSpec getEncryption() {
		return encryption;
	}

	public final void setEncryption(EncryptionSpec encryption) {
		this.encryption = encryption;
	}

	public final ValueHolder<?> getResult3() {
		return result3;
	}

	/**
	 * Stores into result3, not the inherited result read by getResult; use getResult3 to read it.
	 */
	public final void setResult(final ValueHolder<?> result) {
		this.result3 = result;
	}
}
