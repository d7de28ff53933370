/*
 * Converts DTOs to and from JSON with one shared, lenient Gson.
 */
package com.fg114.main.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;

/**
 * JSON mapping of DTOs by field name. Lenient: quoted booleans and numbers are accepted.
 */
public class JsonUtils {

	/**
	 * One instance serves all threads, since Gson is thread-safe once built.
	 */
	private static final Gson GSON = new GsonBuilder().setStrictness(Strictness.LENIENT).create();

	public static <T> T fromJson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}
}
