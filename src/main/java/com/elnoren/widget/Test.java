/*
 * Prints the first annotation on ReaderEx4Phone's public mBookView field, found by reflection; an
 * unannotated field makes as[0] throw.
 */
package com.elnoren.widget;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class Test {
	public static void main(String[] args) throws Exception {
		Field f = ReaderEx4Phone.class.getField("mBookView");
		Annotation[] as = f.getAnnotations();
		System.out.println(as[0]);
	}
	
}
