/*
 * Holds a class calendar entry plus the items it links to. Each reference type is resolved from a
 * server display label through newInstance.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassCalendar implements Serializable{
    public String address;
    public String content;
    public String date;
    public String time;
    public String week;
    public String memo;
    public boolean overdue;

    /**
     * Starts empty rather than null, so callers can iterate it or add to it without a null check.
     */
    public ArrayList<ClassCalendarReference> referenceList = new ArrayList<ClassCalendarReference>();

    public static class ClassCalendarReference implements Serializable {
        public ClassCalendarReferenceType type;
        public String id;
        public String name;
    }

    public static enum ClassCalendarReferenceType {
        ClassCalendarReferenceTypeKnowledge("课程章节"), ClassCalendarReferenceTypeResource("教学资源"), ClassCalendarReferenceTypeDiscuss("讨论"), ClassCalendarReferenceTypeAnswer(
                "答疑"), ClassCalendarReferenceTypeWork("作业");
        ClassCalendarReferenceType(String value) {
            _value = value;
        }

        private String _value;

        /**
         * Compares labels exactly and case-sensitively. An unknown label returns null, and so does
         * a null value, because equals(null) is false.
         */
        public static ClassCalendarReferenceType newInstance(String value) {
            for (ClassCalendarReferenceType type : values()) {
                if (type._value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
