package com.ralnevan.ww.android.network.api;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * A JSON request body, sent as UTF-8 with the JSON content type.
 */
public class JsonEntity extends StringEntity {
	public JsonEntity(String json) throws UnsupportedEncodingException {
		super(json, "UTF-8");
		setContentType("application/json; charset=utf-8");
	}
}
