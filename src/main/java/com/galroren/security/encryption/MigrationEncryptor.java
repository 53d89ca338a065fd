/*
 * Moves encrypted data from an old Encryptor to a new one. encrypt always uses the new encryptor.
 * decrypt tries whichever encryptor last succeeded and falls back to the other on failure.
 * lastSuccessfulEncryptor is the state read by both decrypt and the stat tracking, so each count
 * is attributed to the encryptor being tried at that moment. Both encryptors must be set through
 * the setters before use; the stat tracker is optional.
 */
package com.galroren.security.encryption;

import com.galroren.exception.ExceptionHandler;
import com.galroren.exception.ExceptionHandlerAware;
import com.galroren.exception.StandardErrorExceptionHandler;
import com.galroren.stats.StatTracker;
import com.galroren.stats.StatTrackerAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationEncryptor implements Encryptor, ExceptionHandlerAware, StatTrackerAware {
	
	private static final Logger logger = LoggerFactory.getLogger(MigrationEncryptor.class);
	
	private Encryptor oldEncryptor;
	private Encryptor newEncryptor;
	
	private ExceptionHandler exceptionHandler;
	private StatTracker statTracker;
	
	/**
	 * Starts null and is set to the old encryptor on the first decrypt. After a fallback it stays
	 * with whichever encryptor worked, so a run of values in one format avoids repeated failures.
	 */
	private Encryptor lastSuccessfulEncryptor;
	
	public MigrationEncryptor() {
		this.exceptionHandler = new StandardErrorExceptionHandler();
		this.lastSuccessfulEncryptor = null;
	}

	@Override
	public String encrypt(String text) {
		return this.newEncryptor.encrypt(text);
	}

	@Override
	public String decrypt(String text) {
		if (this.lastSuccessfulEncryptor == null) {
			this.lastSuccessfulEncryptor = this.oldEncryptor;
		}
		
		try {
			String value = this.lastSuccessfulEncryptor.decrypt(text);
			
			this.trackEncryptionSuccess();
			
			return value;
		} catch (Throwable t) {
			// The failure is recorded against the encryptor that just failed, before the field is
			// switched.
			this.trackEncryptionFailure();
			
			logger.warn("Error decrypting data with " + (this.lastSuccessfulEncryptor == this.oldEncryptor ? "old encryptor; trying new encryptor" : "new encryptor; trying old encryptor"));
			
			// The fallback's own exception is not caught. If both encryptors fail, it propagates
			// to the caller and the field stays unchanged.
			if (this.lastSuccessfulEncryptor == this.oldEncryptor) {
				String value = this.newEncryptor.decrypt(text);
				
				// Updated before tracking so the success is counted for the encryptor that
				// produced the value.
				this.lastSuccessfulEncryptor = this.newEncryptor;
				
				this.trackEncryptionSuccess();
				
				return value;
			} else {
				String value = this.oldEncryptor.decrypt(text);
				
				this.lastSuccessfulEncryptor = this.oldEncryptor;
				
				this.trackEncryptionSuccess();
				
				return value;
			}
		}
	}
	
	private void trackEncryptionSuccess() {
		if (this.statTracker != null) {
			if (this.lastSuccessfulEncryptor == this.oldEncryptor) {
				this.statTracker.trackEvent("encryption.migration.old-encryptor.success", 1, null);
			} else {
				this.statTracker.trackEvent("encryption.migration.new-encryptor.success", 1, null);
			}
		}
	}
	
	private void trackEncryptionFailure() {
		if (this.statTracker != null) {
			if (this.lastSuccessfulEncryptor == this.oldEncryptor) {
				this.statTracker.trackEvent("encryption.migration.old-encryptor.failure", 1, null);
			} else {
				this.statTracker.trackEvent("encryption.migration.new-encryptor.failure", 1, null);
			}
		}
	}

	public void setOldEncryptor(Encryptor oldEncryptor) {
		this.oldEncryptor = oldEncryptor;
	}

	public void setNewEncryptor(Encryptor newEncryptor) {
		this.newEncryptor = newEncryptor;
	}
	
	@Override
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
	
	@Override
	public void setStatTracker(StatTracker statTracker) {
		this.statTracker = statTracker;
	}
}
