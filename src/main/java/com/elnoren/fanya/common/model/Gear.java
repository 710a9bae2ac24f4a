/*
 * Maps JSON objects onto BaseGearBean subclasses by reflection and builds the field lists
 * requested from the server. Only public fields of type int, long, float, double, boolean or
 * String are copied, each from the JSON key with the same name. Everything else is left to the
 * bean's parseJsonData, which often creates further Gears for nested lists, so parsing recurses
 * through the model. Lists are read from the shape {fieldName:{data:[...]}} or {data:[...]}.
 */
package com.elnoren.fanya.common.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型层的Bean和服务器通用的Bean的切换齿轮.
 * 
 */
public class Gear<T extends BaseGearBean> {

	/**
	 * Sample instance used here only to ask the bean for extra URL parameters; it is null if
	 * construction failed.
	 */
	private T  bean;
	/**
	 * Class.getFields returns public fields, inherited ones included, in no guaranteed order.
	 */
	private Field[] fields;
	private static final Class[] baseTypes = new Class[] { int.class,
			Integer.class, long.class, Long.class, double.class, Double.class,
			float.class, Float.class, boolean.class, Boolean.class,
			String.class };

	private Class<T> clazz;

	/**
	 * A class without an accessible no-argument constructor leaves bean null; the error is only
	 * printed.
	 */
	public Gear(Class<T> clazz) {
		this.clazz = clazz;
		fields = clazz.getFields();
		try {
			bean = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据bean的属性，生成基本属性的url参数.
	 * 
	 * @return
	 */
	public String getBaseUrlParms() {
		return getBaseUrlParms(false);
	}

	/**
	 * 根据bean的属性，生成基本属性的url参数.
	 * 
	 * @return
	 */
	public String getBaseUrlParms(boolean appendUrl) {
		// For fields name, layer and childList this yields "name,layer" once the trailing comma is
		// removed below. With appendUrl, the bean's own suffix, such as a nested .fields(...)
		// clause, follows directly.
		StringBuilder stb = new StringBuilder();
		for (Field field : fields) {
			if (isBaseType(field)) {
				stb.append(field.getName()).append(",");
			}
		}
		// With no simple fields the result is null, not an empty string.
		if (stb.length() == 0) {
			return null;
		}
		stb.deleteCharAt(stb.length() - 1);
		if (appendUrl) {
			String urlParms = bean.appendUrlParms();
			if (urlParms != null) {
				stb.append(urlParms);
			}
		}
		return stb.toString();
	}

	/**
	 * 从服务器返回的json数据中赋值到要转换的bean中.
	 * 
	 * @param jo
	 * @return
	 */
	public T getBeanFromJson(JSONObject jo) {
		List<T> listBean = getBeanListFromJson(jo);
		// Keeps only the first bean from the data array; null when the array is missing or empty.
		return (listBean != null && !listBean.isEmpty()) ? listBean.get(0)
				: null;
	}

	/**
	 * 从服务器返回的json数据中赋值到要转换的bean中.
	 * 
	 * @param jo
	 * @return
	 */
	public ArrayList<T> getBeanListFromJson(JSONObject jo) {
		ArrayList<T> list = null;
		JSONArray joArray;
		if (jo != null) {
			// Only the array under "data" is read; a null jo or missing data key gives null rather
			// than an empty list.
			joArray = jo.optJSONArray("data");
			if (joArray != null) {
				list = getBeanListFromJsonArray(joArray);
			}
		}
		return list;
	}
	
	public ArrayList<T> getBeanListFromJsonArray(JSONArray joArray){
		ArrayList<T> listBean = new ArrayList<T>();
		T t;
		// Never returns null: an absent or empty array gives an empty list.
		if (joArray == null || joArray.length() <= 0) {
			return listBean;
		}
		JSONObject joData;
		for (int i = 0; i < joArray.length(); i++) {
			// An element that is not a JSON object throws JSONException, which is printed, and
			// that element is skipped.
			try {
				joData = joArray.getJSONObject(i);
				t = getBeanFromJsonData(joData);
				if (t != null) {
					listBean.add(t);
				}
				t.setJsonData(joData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listBean;
	}

	/**
	 * 从服务器返回的json数据中赋值到要转换的bean中.
	 * 
	 * @param jo
	 * @param fieldName
	 *            父json对象的名称，如学生作业的响应格式{studentweek:{}}
	 *            ，则fieldName为studentweek
	 * @return
	 */
	public ArrayList<T> getBeanListFromJson(JSONObject jo, String fieldName) {
		ArrayList<T> list = null;
		if (jo != null) {
			// For example, with fieldName "knowledge" the input
			// {"knowledge":{"data":[{...},{...}]}} yields two beans, and a missing wrapper object
			// gives null.
			JSONObject jo1 = jo.optJSONObject(fieldName);
			if (jo1 != null) {
				list = getBeanListFromJson(jo1);
			}
		}
		return list;
	}

	/**
	 * 从服务器返回的json数据中赋值到要转换的bean中.
	 * 
	 * @param jo
	 * @param fieldName
	 * @return
	 */
	public T getBeanFromJson(JSONObject jo, String fieldName) {
		T bean = null;
		if (jo != null) {
			List<T> listBean = getBeanListFromJson(jo, fieldName);
			if (listBean != null && !listBean.isEmpty()) {
				bean = listBean.get(0);
			}
		}
		return bean;
	}

	/**
	 * 根据json数据创建T类型的对象.
	 * @param joData
	 * @return
	 */
	public T getBeanFromJsonData(JSONObject joData){
		T t = null;
		if (joData == null) {
			return t;
		}
		// setJsonData must come before parseJsonData, because beans read their nested parts back
		// through getJsonData. Any exception is printed; t is then null if instantiation failed,
		// or else a partly filled bean.
		try {
			t = clazz.newInstance();
			for (Field field : fields) {
				setValue(t, field, joData);
			}
			t.setJsonData(joData);
			t.parseJsonData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * 判断属性是否是基础类型.
	 * 
	 * @param field
	 * @return
	 */
	private boolean isBaseType(Field field) {
		boolean isBaseType = false;
		Class fieldType = field.getType();
		// Compares exact types, so other wrappers such as Short do not count as simple.
		for (Class baseClass : baseTypes) {
			if (fieldType == baseClass) {
				isBaseType = true;
				break;
			}
		}
		return isBaseType;
	}

	/**
	 * t对应的field为基本类型，从json中获取field对应的值.
	 * 
	 * @param t
	 * @param field
	 * @param jo
	 */
	private void setValue(T t, Field field, JSONObject jo) {
		Class<?> tempClass = field.getType();
		try {
			// Missing keys get 0, 0.0, false or the empty string from the org.json opt methods.
			if (tempClass == int.class || tempClass == Integer.class) {
				field.setInt(t, jo.optInt(field.getName(), 0));
			} else if (tempClass == float.class || tempClass == Float.class) {
				// Floats are read as double and then narrowed.
				field.setFloat(t, (float) jo.optDouble(field.getName(), 0.0d));
			}  else if (tempClass == long.class || tempClass == Long.class) {
				field.setLong(t, jo.optLong(field.getName(), 0l));
			} else if (tempClass == double.class || tempClass == Double.class) {
				field.setDouble(t,jo.optDouble(field.getName(), 0d));
			} else if (tempClass == boolean.class
					|| tempClass == Boolean.class) {
				field.setBoolean(t, jo.optBoolean(field.getName()));
			} else if (tempClass == String.class) {
				field.set(t, jo.optString(field.getName()));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
