/*
 * When AppConfig signals an update, downloads the help page from AndroidUtils.getHelpContentUrl
 * and saves it to "help2.html" through FileUtils on a separate thread. Download and write failures
 * both go to the injected ExceptionHandler. The constructor requests its fields through
 * DependencyInjector setters and then uses notificationCenter right away to subscribe, so that
 * field must already be set.
 */
package com.ixdaria.cardgame.ui.util;

import android.content.Context;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.FileUtils;
import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.exception.ExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpContentPrefetcher {
	
	private static final Logger logger = LoggerFactory.getLogger("HelpContentPrefetcher");
	
	private Context context;
	private NotificationCenter notificationCenter;
	private NetworkUtils networkUtils;
	private ExceptionHandler exceptionHandler;
	
	public HelpContentPrefetcher() {
		DependencyInjector.requestInjection(this, "AndroidContext", "context");
		DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
		DependencyInjector.requestInjection(this, "NetworkUtils", "networkUtils");
		DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
		
		// Every config update starts a new download and write. The observer is found by method
		// name, so renaming prefetchHelpContent breaks it.
		notificationCenter.addObserver(this, "prefetchHelpContent", "AppConfigDidUpdateNotification");
	}
	
	public void prefetchHelpContent(Notification notification) {
		logger.debug("Pre-fetching Help content from {}...", AndroidUtils.getHelpContentUrl());
		
		networkUtils.downloadUtf8StringFromUrl(AndroidUtils.getHelpContentUrl(), new NetworkUtils.Utf8CompletionHandler() {
			@Override
	    	public void onSuccess(final String helpContent) {
				// The logged figure is the byte length in the platform default charset, not the
				// character count.
				logger.debug("Pre-fetching Help content: downloaded {} bytes", helpContent.getBytes().length);
				
				// We need to offload writing this string to a file to a background thread
				Thread fileWritingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Throwable is caught because an uncaught exception on a plain Android
						// thread ends the process.
						try {
							FileUtils.writeStringToFile(helpContent, "help2.html", context);
						} catch (Throwable t) {
							exceptionHandler.handleException(t);
						}
					}
				});
				
				// Each successful download starts its own thread. It is not joined, so the file
				// may not be written yet when this callback returns.
				fileWritingThread.start();	
	    	}
			
			@Override
	        public void onFailure(String responseBody, Throwable error) {
	        	// Only the error is reported. The response body is not used.
	        	exceptionHandler.handleException(error);
	        }
	    });
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setNotificationCenter(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}

	public void setNetworkUtils(NetworkUtils networkUtils) {
		this.networkUtils = networkUtils;
	}

	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
}
