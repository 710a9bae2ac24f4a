/*
 * Holds a question shown during a video, with its answer options turned into simple string maps.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTest extends BaseGearBean{

	private static final long serialVersionUID = 6978815009946354540L;
	public String questionType;
	public String description; //测验题目详细描
	public int startTime;
	public boolean answered;
	public int endTime;
	public int resourceId;
	public String validationUrl;
	public ArrayList<Map<String, String>> options;

	@Override
	public void parseJsonData() {
		// Each option becomes a map with keys name, description, answer ("right" when isRight is
		// true, else "wrong") and questionType. questionType is already set here because Gear
		// copies simple fields before calling parseJsonData. A missing options array leaves an
		// empty list.
		options = new ArrayList<Map<String, String>>();
		JSONObject jsonData = getJsonData();
		JSONArray ja = jsonData.optJSONArray("options");
		if(ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jo = ja.optJSONObject(i);
				String name = jo.optString("name");
				String description = jo.optString("description");
				boolean isRight = jo.optBoolean("isRight");
				String answer;
				if(isRight) {
					answer = "right";
				}else {
					answer = "wrong";
				}
				map.put("name", name);
				map.put("description", description);
				map.put("answer", answer);
				map.put("questionType", questionType);
				options.add(map);
			}
		}

	}


}
