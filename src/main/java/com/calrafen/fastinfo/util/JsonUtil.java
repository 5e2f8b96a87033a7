/*
 * Reads one top-level value from a JSON object held in a string that may carry leading text:
 * getNormalJson cuts everything before the first "{", then org.json parses the rest.
 */
package com.calrafen.fastinfo.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 取出json中key对应的字符串值，解析失败时返回空串
	 */
	public static String getStrValue(String json, String key) {
		String jsonValue = "";
		try {
			String nJson = getNormalJson(json);
			JSONObject object;
			object = new JSONObject(nJson);
			jsonValue = object.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonValue;
	}

	public static int getIntValue(String json, String key) {
		// A parse failure, a missing key or a non-integer value leaves -1. With no "{", the empty
		// string fails to parse, so getStrValue returns "" and this method returns -1.
		int temp = -1;
		try {
			String nJson = getNormalJson(json);
			JSONObject object;
			object = new JSONObject(nJson);
			temp  = object.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;

	}

	// 从第一个“{”开始截取，没有“{”时返回空串
	private static String getNormalJson(String json) {
		String jsonStr="";
		int firstchar = json.indexOf("{");
		if (firstchar == -1)
			jsonStr="";
		else
			jsonStr= json.substring(firstchar);
		return jsonStr;
	}
}
