/*
 * Wraps Gson to convert objects to and from JSON strings and to read single fields out of a JSON
 * object. Every call builds a fresh Gson; the builder variants disable HTML escaping, so
 * characters such as < and & are written as they are.
 */
package com.solvivel.app.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class JSONUtil {

	/**
	 * 普通对象转成json
	 */
	public static String toJSONString(Object object) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.toJson(object);

	}

	public static <T> T parseObject(String json, Class<T> clazz) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.fromJson(json, clazz);
	}

	/**
	 * The bytes are decoded as UTF-8; any failure, a parse error included, is printed and yields
	 * null.
	 */
	public static <T> T parseObject(byte[] json, Type type) {
		try {
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			return gson.fromJson(new String(json, "UTF-8"), type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the value under dataTag is deserialized; the rest of the object is discarded.
	 */
	public static <T> T parseObject(String json, String dataTag, Class<T> clazz) {
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(json);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.fromJson(element.getAsJsonObject().get(dataTag), clazz);
	}

	public static <T> ArrayList<T> parseArray(String json, Class<T> clazz) {

		// 返回值
		ArrayList<T> ts = new ArrayList<T>();

		// 需要返回的数据类型
		Type type = new TypeToken<ArrayList<JsonElement>>() {
		}.getType();

		// 是一个json数组
		ArrayList<JsonElement> jsonList = new Gson().fromJson(json, type);
		if (jsonList == null) {
			return null;
		}

		// The array is first read as raw elements and each one is then converted with clazz, since
		// a Class<T> alone cannot describe ArrayList<T> to Gson.
		for (JsonElement elem : jsonList) {
			// 通过反射得到JavaBean
			ts.add(new Gson().fromJson(elem, clazz));

		}

		return ts;

	}

	// 获取json某字段的值
	public static String getDataStr(String json, String tag) {

		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(json).getAsJsonObject();
		JsonElement mjson = jsonObject.get(tag);
		// toString returns the JSON text, so {"a":"x"} gives "x" with quotes, which the next step
		// strips to x, while {"a":5} gives 5 unchanged; escape sequences inside strings stay
		// escaped.
		String result = mjson.toString();

        if (result.startsWith("\"") && result.endsWith("\"")) {
            result = result.substring(1, result.length()-1);
        }
		return result;
	}

	// 获取json某字段下某字段
	public static String getStringField(String json, String tag, String inner) {

		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(json).getAsJsonObject();
		// getAsString throws for a nested object or array, so inner has to name a primitive value.
		JsonElement mjson = jsonObject.get(tag).getAsJsonObject().get(inner);
		String result = mjson.getAsString();

		return result;
	}
	
	public static String getStringField(String json, String inner) {

		JsonParser parser = new JsonParser();
		JsonElement mjson = parser.parse(json);
		if (mjson == null) {
			return "";
		}
		
		JsonObject jsonObject = mjson.getAsJsonObject();
		if (jsonObject == null) {
			return "";
		}
		
		JsonElement innerJson = jsonObject.get(inner);
		
		// A missing or null field yields an empty string rather than null.
		if (innerJson == null || innerJson.isJsonNull()) {
			return "";
		} 
		
		String result = innerJson.getAsString();

		return result;
	}

	public static HashMap<String, Object> jsonToMap(String json) {
		HashMap<String, Object> outMap = null;
		Gson gson = new Gson();
		try {

			// With the raw HashMap type, Gson reads JSON numbers as Double, e.g. {"n":1} gives
			// 1.0; a syntax error is printed and null is returned.
			outMap = gson.fromJson(json, HashMap.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return outMap;
	}

}
