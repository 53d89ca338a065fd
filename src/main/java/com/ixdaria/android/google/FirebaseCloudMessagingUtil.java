/*
 * Fetches the device's Firebase Cloud Messaging token and broadcasts it through the
 * NotificationCenter. registerForGoogleCloudMessaging first checks Play Services, then requests
 * the token asynchronously. On success it posts FirebaseCloudMessagingDidRegisterNotification with
 * the token under FirebaseCloudMessagingRegistrationIdUserInfoKey. The constructor requests the
 * notificationCenter injection and registers the instance with DependencyInjector.
 */
package com.ixdaria.android.google;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For push notifications.
 */
public class FirebaseCloudMessagingUtil {
	public static final String FirebaseCloudMessagingDidRegisterNotification = "FirebaseCloudMessagingDidRegisterNotification";

	public static final String FirebaseCloudMessagingRegistrationIdUserInfoKey = "FirebaseCloudMessagingRegistrationIdUserInfoKey";

	private static final Logger logger = LoggerFactory.getLogger(FirebaseCloudMessagingUtil.class.getSimpleName());

	private NotificationCenter notificationCenter;

	public FirebaseCloudMessagingUtil() {
		DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
		DependencyInjector.registerObject(this);
	}

	public void registerForGoogleCloudMessaging() {
		// Check device for Play Services APK. If check succeeds, proceed with registration.
		if (checkPlayServices()) {
			registerInBackground();
		} else {
			logger.info("No valid Google Play Services APK found.");
		}
	}

	/**
	 * Without Play Services the token request is skipped and nothing is posted, so listeners
	 * receive no failure event.
	 */
	private boolean checkPlayServices() {
		return AndroidUtils.isGooglePlayServicesAvailable();
	}

	private void registerInBackground() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						// A failed token fetch is only logged, and like the missing Play Services
						// case it posts no notification.
						if (!task.isSuccessful()) {
							logger.warn("Firebase Cloud Messaging getInstanceId failed", task.getException());
							return;
						}

						// Get new registration token
						String registrationId = task.getResult();

						registrationComplete(registrationId);
					}
				});
	}

	/**
	 * Runs inside the task's completion listener. The token is the only userInfo entry, and this
	 * instance is passed as the sender.
	 */
	private void registrationComplete(String registrationId) {
		Map<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put(FirebaseCloudMessagingRegistrationIdUserInfoKey, registrationId);
		notificationCenter.postNotification(FirebaseCloudMessagingDidRegisterNotification, this, userInfo);
	}

	// Setters

	public void setNotificationCenter(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}
}
