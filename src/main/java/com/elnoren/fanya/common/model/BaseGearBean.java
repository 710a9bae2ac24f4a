/*
 * Base class for JSON-backed beans: the raw JSON text is kept as a string and parsed again on each
 * getJsonData call. Subclasses override parseJsonData to fill their fields and appendUrlParms to
 * add nested field selections.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGearBean implements Serializable {
	private static final long serialVersionUID = -7655597572876751972L;

	public String id;

	protected String jsonData;

	/**
	 * Returns a fresh object on every call, so edits to it are not written back. If parsing throws
	 * JSONException, the trace is printed and null is returned.
	 */
	public JSONObject getJsonData() {
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public void setJsonData(JSONObject obj) {
		setJsonData(obj.toString());
	}

	public void parseJsonData() {
	}

	/**
	 * Returns an empty string by default, so appending it adds nothing.
	 */
	public String appendUrlParms() {
		return "";
	}

	@Override
	public String toString() {
		return jsonData;
	}
}
