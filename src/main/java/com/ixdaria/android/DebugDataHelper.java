/*
 * Keeps capped histories of debug entries in the app key-value store, each saved as a JSON array
 * string. A master registry lists group names, and each group's registry lists its keys. Each
 * group/key pair has its own data list. append registers the key and group first, then adds the
 * entry and trims the oldest ones. The getters rebuild everything as nested JSON. Stored JSON that
 * fails to parse is reported, deleted and treated as empty.
 */
package com.ixdaria.android;

import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.exception.ExceptionHandler;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.util.Date;
import java.util.List;

public class DebugDataHelper {

	/**
	 * Stored with the prefix, so the master registry key is "DebugData.Group.AllGroups".
	 */
	private static final String MasterGroupName = "AllGroups";
	private static final String GroupDataKeyPrefix = "DebugData.Group.";

	private AppKeyValueStore appKeyValueStore;
	private ExceptionHandler exceptionHandler;

	public DebugDataHelper () {

		DependencyInjector.registerObject(this);
		DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
		DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
	}

	/**
	 * Result shape is {group: {key: [entries]}}.
	 */
	public JsonObject getAllDebugData () {

		JsonArray groupRegistry = getGroupRegistry(MasterGroupName);
		JsonObject data = new JsonObject();

		for (Object obj : groupRegistry.toList()) {
			String groupName = obj.toString();

			data.put(groupName, getDebugData(groupName));
		}

		return data;
	}

	public JsonObject getDebugData (String groupName) {

		JsonObject groupData = new JsonObject();
		JsonArray groupRegistry = getGroupRegistry(groupName);

		for (Object obj : groupRegistry.toList()) {
			String key = obj.toString();

			groupData.put(key, getDataList(groupName, key));
		}

		return groupData;
	}

	/**
	 * The timestamp field is written into the caller's object itself before it is stored.
	 */
	public void append (String groupName, String key, JsonObject data, int maxLength) {

		// First we need to look in the group registry to see if this key is new (and thus appended to the list)
		appendKeyToGroupRegistryIfNecessary(key, groupName);

		data.put("astar_debug_time", new Date().toString());

		// Then we need to check the data itself
		JsonArray dataList = getDataList(groupName, key);

		dataList.add(data);

		// Drops from the front so only the newest maxLength entries remain. With maxLength 3 and 3
		// stored, adding one gives 4 and index 0 is removed. With maxLength 0 or less the list
		// ends empty, but the key stays registered.
		while (dataList.length() > maxLength) {
			dataList.removeByIndex(0);
		}

		appKeyValueStore.setString(getDataListKey(groupName, key), dataList.toString());
	}

	/**
	 * Same as the JsonObject variant but adds no timestamp.
	 */
	public void append (String groupName, String key, String data, int maxLength) {

		// First we need to look in the group registry to see if this key is new (and thus appended to the list)
		appendKeyToGroupRegistryIfNecessary(key, groupName);

		// Then we need to check the data itself
		JsonArray dataList = getDataList(groupName, key);

		dataList.add(data);

		while (dataList.length() > maxLength) {
			dataList.removeByIndex(0);
		}

		appKeyValueStore.setString(getDataListKey(groupName, key), dataList.toString());
	}

	/**
	 * Deletes every data list, then each group registry, then the master registry last, since the
	 * loops read it.
	 */
	public void removeAllDebugData () {

		JsonArray groupRegistry = getGroupRegistry(MasterGroupName);

		for (String groupName : groupRegistry.<String>toList()) {
			JsonArray groupKeysRegistry = getGroupRegistry(groupName);

			for (Object groupKeyObj : groupKeysRegistry.toList()) {
				appKeyValueStore.removeKey(getDataListKey(groupName, (String)groupKeyObj));
			}

			appKeyValueStore.removeKey(getGroupRegistryKey(groupName));
		}

		appKeyValueStore.removeKey(getGroupRegistryKey(MasterGroupName));
	}

	/**
	 * A missing value yields an empty array. A corrupt one is reported and removed, so the next
	 * write starts fresh.
	 */
	private JsonArray getGroupRegistry (String groupName) {

		String groupRegistryKey = getGroupRegistryKey(groupName);
		String string = appKeyValueStore.getString(groupRegistryKey);

		if (string == null) {
			string = "[]";
		}

		try {
			return new JsonArray(string);
		} catch (Throwable t) {
			exceptionHandler.handleException(t);

			appKeyValueStore.removeKey(groupRegistryKey);

			return new JsonArray();
		}
	}

	/**
	 * Same missing/corrupt handling as getGroupRegistry, applied to one data list.
	 */
	private JsonArray getDataList (String groupName, String key) {

		String dataKey = getDataListKey(groupName, key);
		String dataString = appKeyValueStore.getString(dataKey);

		if (dataString == null) {
			dataString = "[]";
		}

		try {
			return new JsonArray(dataString);
		} catch (Throwable t) {
			exceptionHandler.handleException(t);

			appKeyValueStore.removeKey(dataKey);

			return new JsonArray();
		}
	}

	/**
	 * For group "net" this gives "DebugData.Group.net".
	 */
	private String getGroupRegistryKey (String groupName) {
		return GroupDataKeyPrefix + groupName;
	}

	/**
	 * Data keys have no prefix: group "net", key "req" gives "net.req".
	 */
	private String getDataListKey (String groupName, String key) {
		return groupName + "." + key;
	}

	/**
	 * Recurses one level only: the call for the master registry stops because its name equals
	 * MasterGroupName.
	 */
	private void appendKeyToGroupRegistryIfNecessary (String key, String groupName) {

		JsonArray groupRegistry = getGroupRegistry(groupName);

		if (!groupRegistry.contains(key)) {
			groupRegistry.add(key);

			appKeyValueStore.setString(getGroupRegistryKey(groupName), groupRegistry.toString());
		}

		// If this wasn't a request for the "all groups registry", recursively append the group name to the "all groups" registry
		if (!groupName.equals(MasterGroupName)) {
			appendKeyToGroupRegistryIfNecessary(groupName, MasterGroupName);
		}
	}

	public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
		this.appKeyValueStore = appKeyValueStore;
	}

	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
}
