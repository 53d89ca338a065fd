/*
 * Fetches URL content over java.net connections that have connect and read timeouts. It can skip
 * the body when the server's last-modified time is not after a given threshold. Each public method
 * opens its own connection through getUrlConnection and wraps any failure in a RuntimeException.
 */
package com.galroren.net;

import com.galroren.util.StreamUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class JavaNetUrlDownloader implements UrlDownloader {
	
	/**
	 * Milliseconds, applied to both the connect and the read timeout; 10000 is ten seconds.
	 */
	private int timeout = 10000;
	
	@Override
	public UrlDownloaderContent getContent(String url) {
		return getContent(url, null);
	}

	@Override
	public UrlDownloaderContent getContent(String url, Date lastModifiedThreshold) {
		URLConnection urlConnection = getUrlConnection(url);
		
		Date lastModifiedDate = null;
		String contentType = null;
		
		byte[] content = null;
		
		// URLConnection reports 0 when the Last-Modified header is absent, so only positive values
		// become a Date.
		long lastModified = urlConnection.getLastModified();
		if (lastModified > 0) {
			lastModifiedDate = new Date(lastModified);
		}
		
		// Content counts as unmodified only when both dates are known and the server date is not
		// after the threshold. Equal timestamps skip the download, while a missing header or a
		// null threshold always downloads.
		boolean isContentUnmodified = (lastModifiedDate != null && lastModifiedThreshold != null && !lastModifiedDate.after(lastModifiedThreshold));
		
		if (!isContentUnmodified) {
			contentType = urlConnection.getContentType();
			
			try {
				content = StreamUtil.streamToByteArray(urlConnection.getInputStream());
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}
		
		
		// When the download was skipped, content and content type are null but the last-modified
		// date is still returned.
		return new UrlDownloaderContent(content, contentType, lastModifiedDate);
	}
	
	@Override
	public String getContentType(String url) {
		return getUrlConnection(url).getContentType();
	}

	@Override
	public Date getLastModified(String url) {
		long lastModified = getUrlConnection(url).getLastModified();
		if (lastModified > 0) {
			return new Date(lastModified);
		} else {
			return null;
		}
	}
	
	private URLConnection getUrlConnection(String url) {
		try {
			URL u = new URL(url);
			
			URLConnection connection = u.openConnection();
			connection.setConnectTimeout(this.timeout);
			connection.setReadTimeout(this.timeout);
			
			return connection;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
