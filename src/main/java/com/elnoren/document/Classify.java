package com.elnoren.document;

import java.io.Serializable;

/**
 * Shelf category. The default flag is kept as the int 1 or 0 and exposed through boolean
 * accessors.
 */
public class Classify implements Serializable {
	private static final long serialVersionUID = -272515768853287885L;
	public final static int TYPE_CUSTOM = 0;//自定义目录
	public final static int TYPE_DEFAULT = 1;//默认目录
	public Classify(){}
	public Classify(String uuid,String name){
		this.uuid = uuid;
		this.name = name;
	}
	public String uuid;
	public String name;
	/**
	 * Only 1 counts as default in getDefault; every other value reads as false.
	 */
	public int isDefault=0;//是否默认分类
	private String fatherID;
	private String subcategory;
	private boolean isChanged = false;//是否修改过
	public String detailInfo(){
		return "Classify:[uuid:"+uuid+", name:"+name+", isDefault:"+isDefault+", fatherID:"+fatherID+", subcategory:"+subcategory+", isChanged:"+isChanged+"]";
	}
	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}
	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns just the name, which may be null. detailInfo lists every field.
	 */
	public String toString(){
		return  name;
	}
	/**
	 * @return the fatherID
	 */
	public String getFatherID() {
		return fatherID;
	}
	/**
	 * @param fatherID the fatherID to set
	 */
	public void setFatherID(String fatherID) {
		this.fatherID = fatherID;
	}
	/**
	 * @return the subcategory
	 */
	public String getSubcategory() {
		return subcategory;
	}
	/**
	 * @param subcategory the subcategory to set
	 */
	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}
	/**
	 * @return the isDefault
	 */
	public boolean getDefault() {
		return isDefault==1;
	}
	/**
	 * @param isdefault the isDefault to set
	 */
	public void setDefault(boolean isdefault) {
		this.isDefault = isdefault?1:0;
	}
	
	public boolean getChanged(){
		return this.isChanged;
	}
	public void setChanged(boolean change){
		this.isChanged = change;
	}
}
