/*
 * Holds a site record with no nested data: parseJsonData does nothing and no extra URL parameters
 * are appended.
 */
package com.elnoren.fanya.common.model;

public class Site extends BaseGearBean{

	private static final long serialVersionUID = 314697848065600826L;
	public String name;
	public String domain;
	public String label;
	public String pid;
	public String pname;
	public String allianceName;
	@Override
	public void parseJsonData() {
	}
	@Override
	public String appendUrlParms() {
		return null;
	}
}
