/*
 * Holds one achievement's key, type, level, progress, progress text, earned date and free-form
 * user-data map, and moves them through a Coder under named keys. Decoding falls back to a date
 * string under a separate key when no Date was stored. Cloning gives a copy that shares neither
 * date nor user data, and completion is judged from progress or level.
 */
package com.ixdaria.achievements;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.exception.ExceptionHandler;
import com.rits.cloning.Cloner;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A class which represents an individual achievement.
 * 
 *
 */
public class Achievement implements Codable, Cloneable {
	/**
	 * Shared by every instance to deep-copy the user-data map in clone.
	 */
	private static final Cloner sharedCloner = new Cloner();
	
	/**
	 * Year-month-day with 24-hour time to the second; it parses the fallback formattedDateEarned
	 * string read in initializeWithCoder.
	 */
	private static final DateFormat encodingDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String key;
	
	private AchievementType type;
	
	private AchievementLevel level;
	
	private Date dateEarned;
	
	private double progress;
	
	private String progressText;
	
	private Map<String, Object> userData;
	
	public Achievement() {
		// Starts as an empty map so a new achievement can take entries at once; decoding and
		// setUserData replace this map.
		userData = new HashMap<String, Object> ();
	}

	@Override
	public void encodeWithCoder(Coder coder) {
		if (dateEarned != null) {
			encodingDateFormatter.format(dateEarned);
		} 
		
		coder.encodeObject("key", key);
		coder.encodeEnum("type", type);  
		coder.encodeObject("userData", userData);
		coder.encodeEnum("level", level);
		coder.encodeObject("dateEarned", dateEarned);
		coder.encodeDouble("progress", progress);
		coder.encodeObject("progressText", progressText);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initializeWithCoder(Coder coder) {
		key = (String)coder.decodeObject("key");
		type = coder.decodeEnum("type", AchievementType.class);
		userData = (Map<String,Object>)coder.decodeObject("userData");
		level = coder.decodeEnum("level", AchievementLevel.class);
		dateEarned = (Date)coder.decodeObject("dateEarned");
		progress = coder.decodeDouble("progress");
		progressText = (String)coder.decodeObject("progressText");
		
		// Only when no Date was decoded does it read the string key. A missing string leaves
		// dateEarned null, and an unparseable one goes to the globally registered ExceptionHandler
		// and also leaves it null.
		if (dateEarned == null) {
			Object formattedDateObject = coder.decodeObject("formattedDateEarned");
			
			try {
				dateEarned = (formattedDateObject == null) ? null : encodingDateFormatter.parse((String)formattedDateObject);
			} catch (ParseException e) {
				ExceptionHandler exceptionHandler = (ExceptionHandler)DependencyInjector.getObjectWithGlobalId("ExceptionHandler");
				exceptionHandler.handleException(e);
			}
		}
	}
	
	@Override
	public Achievement clone() {
		Achievement achievement = new Achievement();
		// Copies the time into a new Date so changing the clone's date does not change this one.
		achievement.setDateEarned((dateEarned != null) ? new Date(dateEarned.getTime()) : null);
		achievement.setKey(key);
		achievement.setLevel(level);
		achievement.setProgress(progress);
		achievement.setProgressText(progressText);
		achievement.setType(type);
		// The map and its values are deep-copied, so nested user data is not shared between the
		// two.
		achievement.setUserData(sharedCloner.deepClone(userData));
		
		return achievement;
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public AchievementType getType() {
		return type;
	}

	public void setType(AchievementType type) {
		this.type = type;
	}

	public Map<String, Object> getUserData() {
		return userData;
	}

	public void setUserData(Map<String, Object> userData) {
		this.userData = userData;
	}

	public AchievementLevel getLevel() {
		return level;
	}

	public void setLevel(AchievementLevel level) {
		this.level = level;
	}

	public Date getDateEarned() {
		return dateEarned;
	}

	public void setDateEarned(Date dateEarned) {
		this.dateEarned = dateEarned;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}
	
	public String toString() {
		return String.format("key:%s,level:%s,progress:%f", key, level, progress);
	}

	public boolean isCompleted() {
		// Progress is checked first, so level is only read when progress is below 1.0; for
		// example, progress 0.4 at Gold or above still counts as completed.
		return (getProgress() >= 1.0 || getLevel().compareTo(AchievementLevel.Gold) >= 0);
	}
}
