/*
 * Builds, by reflection, a tree that describes a class's public fields: each node holds the class
 * name in slash form and one child per field whose type, or array element type,
 * ClassTypeUtil.isBaseClass rejects. Types already on the ancestor path get no child, so
 * self-referencing types stop instead of recursing forever, and dotted names look up nested
 * children.
 */
package com.elnoren.util;

import java.lang.reflect.Field;
import java.util.HashMap;

public class JniParm {

	public String className;
	public HashMap<String,JniParm> parms=new HashMap<String,JniParm>();
	public Class<?> parmClass;
	private JniParm parent;
	
	public JniParm(Class<?> parm){
		parmClass=parm;
		init();
	}
	private JniParm(Class<?> parm, JniParm parent){
		parmClass=parm;
		this.parent=parent;
		init();
	}
	private boolean onPath(Class<?> cls){
		for(JniParm p=this;p!=null;p=p.parent){
			if(p.parmClass.equals(cls)){
				return true;
			}
		}
		return false;
	}
	public void init(){
		// Example: com.elnoren.reader.document.PageOutDataInfo becomes
		// com/elnoren/reader/document/PageOutDataInfo.
		className=parmClass.getName().replaceAll("\\.", "/");
		if(String.class.equals(parmClass)||parmClass.getName().contains("$")){//内部类不再加载成员变量类型
			return;
		}
		Field[] fields=parmClass.getFields();
		for (Field field : fields) {
			Class<?> cls=field.getType();
			if(cls.isArray()){
				cls=cls.getComponentType();
			}
			if(!ClassTypeUtil.isBaseClass(cls)&&!onPath(cls)){
				String property=field.getName();
				JniParm jp=new JniParm(cls,this);
				parms.put(property, jp);
			}
		}
	}
	/**
	 * A null name returns null, and so does any missing segment of a dotted path such as a.b.
	 */
	public JniParm getSubParm(String parmName){
		JniParm result=null;
		if(parmName!=null){
			String[] strs=parmName.split("\\.");
			result=this;
			for (String str : strs) {
				result=result.parms.get(str);
				if(result==null){
					return null;
				}
			}
		}
		return result;
	}
	public String getSubParmType(String parmName){
		JniParm jp=getSubParm( parmName);
		return jp==null?"":jp.className;
	}
}
