/*
 * Class bean that owns a nested Course. appendUrlParms asks for the course's fields in the
 * request, and parseJsonData reads the "course" object back out of the stored JSON. Its two enums
 * map exact server strings to constants.
 */
package com.elnoren.fanya.common.model;

public class Clazz extends BaseGearBean {
	public static enum ClazzStatus {
		ClazzStatusOver("已结束");
		ClazzStatus(String _value) {
			this._value = _value;
		}

		private String _value;

		/**
		 * There is only one status label, so any other value, or null, returns null.
		 */
		public static ClazzStatus newInstance(String value) {
			for (ClazzStatus type : values()) {
				if (type._value.equals(value)) {
					return type;
				}
			}
			return null;
		}
	}

	public static enum ClazzType {

		ClazzTypeFree("FREE"), ClazzTypeApply("APPLY"), ClazzTypeInviation("INVIATION"), ClazzTypeImport("IMPORT"), ClazzTypeGlobal(
				"GLOBAL"), ClazzTypeDefault("DEFAULT");

		ClazzType(String _value) {
			this._value = _value;
		}

		private String _value;

		/**
		 * Matches the uppercase server codes exactly, so "free" returns null.
		 */
		public static ClazzType newInstance(String value) {
			for (ClazzType type : values()) {
				if (type._value.equals(value)) {
					return type;
				}
			}
			return null;
		}
	}

	private static final long serialVersionUID = -4848907305129775300L;

	public String name;
	public String courseid;
	public String creatorname;
	public String speakername;
	public String speakerid;
    public int jobfinishcount;
    /**
     * Starts as an empty Course, and parseJsonData replaces it with whatever Gear returns for the
     * "course" key.
     */
    public Course course = new Course();
	@Override
	public void parseJsonData() {
		Gear<Course> gearCourse = new Gear<Course>(Course.class);
		course = gearCourse.getBeanFromJson(getJsonData(), "course");
	}

	@Override
	public String appendUrlParms() {
		Gear<Course> gearCourse = new Gear<Course>(Course.class);
		// Yields a fragment such as ",course.fields(a,b)" that is meant to go after this bean's
		// own field list.
		return ",course.fields(" + gearCourse.getBaseUrlParms() + ")";
	}

}
