/*
 * Collects form fields in the order they are added, keeping repeated names as separate pairs, and
 * turns them into a UTF-8 form-encoded entity; each toEntity call encodes the list as it stands
 * then.
 */
package com.ralnevan.ww.android.network.auth;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A form-encoded request body. Its fields are part of the OAuth signature.
 */
public class FormBody {
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public UrlEncodedFormEntity toEntity() throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(params, "UTF-8");
	}
}
