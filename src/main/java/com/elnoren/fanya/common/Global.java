/*
 * Keeps process-wide mutable static state: the user's class list, the current class and course,
 * and several boolean flags, shared by all code that reads or writes them.
 */
package com.elnoren.fanya.common;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class Global {
    public static ArrayList<Clazz> myClazzList = null;
    public static Clazz curClazz = null;
    public static Course curCourse = null;
    public static boolean updateClazz = false;
    public static boolean isASystem = false;
    public static boolean isAuth = false;
    public static boolean isThirdLogin = false;
}
