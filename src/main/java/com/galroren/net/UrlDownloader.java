/*
 * Contract for fetching a URL's content, its content type and its last-modified date.
 */
package com.galroren.net;

import java.util.Date;

public interface UrlDownloader {
	
	UrlDownloaderContent getContent(String url);
	
	UrlDownloaderContent getContent(String url, Date lastModifiedThreshold);
	
	String getContentType(String url);

	Date getLastModified(String url);
}
