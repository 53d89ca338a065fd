package com.galroren.net;

import java.util.Date;

/**
 * What a UrlDownloader fetched: the body and content type (both null when unmodified) and the
 * Last-Modified date (null when absent).
 */
public class UrlDownloaderContent {

	private byte[] content;
	private String contentType;
	private Date lastModified;

	public UrlDownloaderContent(byte[] content, String contentType, Date lastModified) {
		this.content = content;
		this.contentType = contentType;
		this.lastModified = lastModified;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public Date getLastModified() {
		return lastModified;
	}
}
