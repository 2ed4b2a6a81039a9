/*
 * Holds a reply body as text and parses it on demand; invalid JSON becomes SystemException. The
 * constructor is package-private.
 */
package com.draroria.internet;

import com.draroria.SystemException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的内容
 */
public class Response {
	private String body;

	Response(String body) {
		this.body = body;
	}

	public JSONObject asJSONObject() throws SystemException {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new SystemException(e);
		}
	}
}
