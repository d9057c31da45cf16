package com.torverel.ivorysdk.core;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * Copies each entry of a nested object into existingJSON under its own key plus its position
	 * in iteration order, so {"subKey":"FooC"} becomes "subKey0". The parent key is dropped, so
	 * two nested objects with the same inner key at the same position collide and the later one
	 * wins.
	 */
	private static void FlattenElementForJson(JSONObject existingJSON, JSONObject elementToFlatten) throws JSONException {
		Iterator<String> keys = elementToFlatten.keys();

		int index = 0;
		while (keys.hasNext()) {
			String keyInner = keys.next();

			Object elementInner = elementToFlatten.get(keyInner);

			existingJSON.put(keyInner + index, elementInner);
			index++;
		}
	}

	/**
	 * Copies each array element under keyPrefix plus its index, e.g. "valueB" with three elements
	 * gives "valueB0".."valueB2". Elements are put as is, so nested arrays or objects inside the
	 * array stay nested.
	 */
	private static void FlattenElementForJson(JSONObject existingJSON, String keyPrefix, JSONArray arrayToFlatten) throws JSONException {
		for (int index = 0; index < arrayToFlatten.length(); index++) {

			Object elementInner = arrayToFlatten.get(index);

			existingJSON.put(keyPrefix + index, elementInner);
		}
	}

	/**
	 * Transforms a JSON string into a copy of the JSON with arrays and nested objects flattened.
	 *
	 * If the flatten argument is as true, this function will take a jsonString with arrays and nested JSON and convert it to a single logical JSON object by expanding the hierarchy.
	 *
	 * For example given:
	 * {
	 * 	"valueA": "FooA",
	 * 	"valueB": [ "FooB1", "FooB2", "FooB3" ],
	 * 	"valueC": { "subKey": "FooC" }
	 * }
	 *
	 * This returns:
	 * {
	 * 	"valueA":"FooA",
	 * 	"valueB0":"FooB1",
	 * 	"valueB1":"FooB2",
	 * 	"valueB2":"FooB3",
	 * 	"subKey0":"FooC"
	 * }
	 *
	 * When flatten is false, this function will just return the argument JSON object unmodified,
	 *
	 * @param jsonString The string to transform to JSON.
	 * @param flatten A boolean indicating whether or not the transformation should be performed.
	 * @return A JSON object with the given string transformed if specified.
	 * @throws JSONException Thrown when the argument is not properly formatted JSON
	 */
	public static JSONObject JsonStringToJson(String jsonString, boolean flatten) throws JSONException {

		//Strings in the bundle need to be loaded into a JSONObject, if only for the sake of converting later.
		JSONObject incomingEventJson = new JSONObject(jsonString);

		//Identify key strings in the incoming bundle and transform them, recursively in one layer of JSON, first.
		if (flatten) {
			//This is because if we did it in one pass, since the incoming event json is mutable
			//by the for loop, this is troublesome and has risky edge cases.
			//This can happen when the iterated element is moved around or turned into or removed.
			//So iterate it here once to find the things that need can be expanded.

			Iterator<String> keys = incomingEventJson.keys();
			// Removal and insertion are deferred until iteration ends because changing
			// incomingEventJson while its keys() iterator is live can skip or revisit keys.
			ArrayList<String> keysToRemove = new ArrayList<>();
			JSONObject jsonBlobs = new JSONObject();
			while (keys.hasNext()) {
				String key = keys.next();

				Object element = incomingEventJson.get(key);

				// Dispatch is by simple class name, so a subclass of JSONObject or JSONArray falls
				// through and is kept unflattened. Only one level is flattened here.
				String elementType = element.getClass().getSimpleName();
				switch (elementType) {

					case "JSONObject": {
						JSONObject elementOuter = (JSONObject) element;

						FlattenElementForJson(jsonBlobs, elementOuter);

						keysToRemove.add(key);
						break;
					}

					case "JSONArray": {
						JSONArray elementInner = (JSONArray) element;

						FlattenElementForJson(jsonBlobs, key, elementInner);

						keysToRemove.add(key);
						break;
					}
				}
			}

			// Originals are removed before the flattened entries are added, so a generated key
			// equal to an existing nested key is not deleted afterwards.
			for (int i = 0; i < keysToRemove.size(); i++)
			{
				String keyToRemove = keysToRemove.get(i);
				incomingEventJson.remove(keyToRemove);
			}

			Iterator<String> keysBlobsIterator = jsonBlobs.keys();
			while (keysBlobsIterator.hasNext()) {
				String key = keysBlobsIterator.next();
				// A generated key like "valueB0" overwrites any top-level value already stored
				// under that name.
				incomingEventJson.put(key, jsonBlobs.get(key));
			}

		}

		return incomingEventJson;
	}

	/**
	 * Transforms a JSON string into a Bundle, optionally also transforming the string.
	 *
	 * If the flatten argument is as true, this function will take a jsonString with arrays and nested JSON and convert it to a single logical JSON object by expanding the hierarchy.
	 *
	 * For example given:
	 * {
	 * 	"valueA": "FooA",
	 * 	"valueB": [ "FooB1", "FooB2", "FooB3" ],
	 * 	"valueC": { "subKey": "FooC" }
	 * }
	 *
	 * This returns:
	 * {
	 * 	"valueA":"FooA",
	 * 	"valueB0":"FooB1",
	 * 	"valueB1":"FooB2",
	 * 	"valueB2":"FooB3",
	 * 	"subKey0":"FooC"
	 * }
	 *
	 * Also when flatten is false this function will not modify the values as it makes the bundle.
	 *
	 * @param jsonString The string to transform to a bundle.
	 * @param flatten A boolean indicating whether or not the transformation should be performed.
	 * @return A bundle with the given string transformed if specified.
	 * @throws JSONException Thrown when the argument is not properly formatted JSON
	 */
	public static Bundle JsonStringToBundle(String jsonString, boolean flatten)
			throws JSONException {

		JSONObject incomingEventJson = JsonStringToJson(jsonString, flatten);

		// JsonStringToJson either returns the constructed object or throws, so this null branch is
		// not reached by the shown code.
		if (incomingEventJson != null) {
			return JsonToBundle(incomingEventJson, flatten);
		}
		return null;
	}

	/**
	 * An empty bundle yields null rather than "{}", so callers must handle null.
	 */
	public static String BundleToJsonString(Bundle bundle) throws JSONException {
		if (bundle.isEmpty()) {
			return null;
		}
		JSONObject flatJson = new JSONObject();

		for (String key: bundle.keySet()) {
			// JSONObject.wrap converts collections, arrays and maps to JSON types and returns null
			// for values it cannot wrap.
			flatJson.put(key, JSONObject.wrap(bundle.get(key)));
		}

		return flatJson.toString();
	}

	private static void AddElementToBundle(Bundle bundle, String key, Object elementObj, boolean flatten)
			throws JSONException {

		// Dispatch is by simple class name; any unlisted type, including JSONObject.NULL, reaches
		// the default case.
		String elementObjType = elementObj.getClass().getSimpleName();

		switch(elementObjType) {

			case "String":
				String elementString = (String)elementObj;
				bundle.putString(key, elementString);
				break;

			case "Integer":
				int elementInt = (int)elementObj;
				bundle.putInt(key, elementInt);
				break;

			case "Long":
				long elementLong = (long)elementObj;
				bundle.putLong(key, elementLong);
				break;

			case "Float":
				float elementFloat = (float)elementObj;
				bundle.putFloat(key, elementFloat);
				break;

			case "Double":
				double elementDouble = (double)elementObj;
				bundle.putDouble(key, elementDouble);
				break;

			case "Boolean":
				boolean elementBoolean = (boolean)elementObj;
				bundle.putBoolean(key, elementBoolean);
				break;

			case "JSONObject":

				// Nested objects are expanded recursively into the same bundle. The index is local
				// to each nested level, so deeper keys get their own position suffix, and the
				// outer key is dropped.
				if (flatten) {
					JSONObject elementInnerJSON = (JSONObject) elementObj;

					int index = 0;
					Iterator<String> keysInnerJSON = elementInnerJSON.keys();
					while (keysInnerJSON.hasNext()) {
						String keyInner = keysInnerJSON.next();

						AddElementToBundle(bundle, keyInner + index, elementInnerJSON.get(keyInner), true);
						index++;
					}
				} else {
					Bundle elementInnerBundle =  JSONHelper.JsonToBundle((JSONObject) elementObj, false);
					bundle.putBundle(key, elementInnerBundle);
				}
				break;

			case "JSONArray":

				// Arrays are expanded into the same bundle under the key plus each element's index,
				// as JsonStringToJson does for top-level arrays. Without flatten, the values are kept
				// as a list, as JsonToMap keeps them.
				JSONArray elementInnerArray = (JSONArray) elementObj;
				if (flatten) {
					for (int index = 0; index < elementInnerArray.length(); index++) {
						AddElementToBundle(bundle, key + index, elementInnerArray.get(index), true);
					}
				} else {
					bundle.putSerializable(key, new ArrayList<>(RecursiveJsonToList(elementInnerArray)));
				}
				break;

			// Stores only the type name, not the content.
			default:
				//Handles all other types by storing their type name as a string.
				String stringElement = elementObj.getClass().getSimpleName();
				bundle.putString(key, stringElement);
				break;
		}
	}

	public static Bundle JsonToBundle(JSONObject incoming, boolean flatten) throws JSONException {
		Bundle bundle = new Bundle();

		Iterator<String> keys = incoming.keys();

		while (keys.hasNext()) {
			String key = keys.next();

			Object elementObj = incoming.get(key);

			AddElementToBundle(bundle, key, elementObj, flatten);
		}

		return bundle;
	}

	public static Map<String, Object> JsonStringToMap(String jsonString, boolean flatten)
			throws JSONException {
		return JsonToMap(JsonStringToJson(jsonString, flatten));
	}

	//Map counterpart of the Bundle conversion.
	public static Map<String, Object> JsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> retMap = new HashMap<String, Object>();

		// Reference comparison against JSONObject.NULL; a null json passes this check and fails
		// inside RecursiveJsonToMap.
		if(json != JSONObject.NULL) {
			retMap = RecursiveJsonToMap(json);
		}
		return retMap;
	}

	/**
	 * Recursively converts nested JSONObjects to Maps and JSONArrays to Lists; other values,
	 * including JSONObject.NULL, are stored unchanged.
	 */
	public static Map<String, Object> RecursiveJsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> retMap = new HashMap<String, Object>();

		Iterator<String> keysJSONObject = json.keys();
		while (keysJSONObject.hasNext()) {
			String key = keysJSONObject.next();

			Object value = json.get(key);
			if(value instanceof JSONArray) {
				value = RecursiveJsonToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = RecursiveJsonToMap((JSONObject) value);
			}
			retMap.put(key, value);
		}
		return retMap;
	}

	public static List<Object> RecursiveJsonToList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for(int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if(value instanceof JSONArray) {
				value = RecursiveJsonToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = RecursiveJsonToMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

}
