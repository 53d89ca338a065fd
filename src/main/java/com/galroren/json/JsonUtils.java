/*
 * Static helpers that build a new JsonArray from existing JSON data: sorting elements with a
 * caller's comparator, keeping the elements a predicate accepts, or turning each key of an object
 * into its own key/value entry.
 */
package com.galroren.json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Predicate;

public class JsonUtils {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static JsonArray sortJsonArray(JsonArray jsonArray, Comparator comparator) {
		ArrayList<Object> objects = new ArrayList<Object>();
		for (int i = 0; i < jsonArray.length(); i++) {
			objects.add(jsonArray.get(i));
		}
		
		// List.sort with a null comparator falls back to natural ordering, so in that case every
		// element must be Comparable or the sort throws.
		objects.sort(comparator);
		
		JsonArray sortedJsonArray = new JsonArray();
		for (Object o : objects) {
			sortedJsonArray.add(o);
		}
		
		return sortedJsonArray;
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static JsonArray filterJsonArray(JsonArray jsonArray, Predicate predicate) {
		JsonArray filteredJsonArray = new JsonArray();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			Object o = jsonArray.get(i);
			if (predicate.test(o)) {
				filteredJsonArray.add(o);
			}
		}
		
		return filteredJsonArray;
	}
	
	public static JsonArray jsonObjectToArray(JsonObject jsonObject) {
		JsonArray jsonArray = new JsonArray();
		for (String key : jsonObject.keySet()) {
			// Order follows keySet() iteration, and each entry is a fresh object, so {"a":1}
			// becomes [{"key":"a","value":1}].
			jsonArray.put(new JsonObject().put("key", key).put("value", jsonObject.get(key)));
		}
		
		return jsonArray;
	}
}
