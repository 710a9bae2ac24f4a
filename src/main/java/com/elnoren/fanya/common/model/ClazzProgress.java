/*
 * Holds three string lists for progress state. All of them start empty, never null.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;

public class ClazzProgress{
	public ArrayList<String> locked = new ArrayList<String>();
	public ArrayList<String> finished = new ArrayList<String>();
	public ArrayList<String> curLearn = new ArrayList<String>();
}
