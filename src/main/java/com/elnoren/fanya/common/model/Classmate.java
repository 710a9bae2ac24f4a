/*
 * Classmate holds a user record and converts it to a User for display. The avatar URL is built
 * from the user-image template, with the host switched when Global.isASystem is set.
 */
package com.elnoren.fanya.common.model;

import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.ApiConstants;

public class Classmate extends BaseGearBean {

	private static final long serialVersionUID = -7260802275437876489L;

	public String cxid;
	public String fid;
	public String moocTeacherId;
	public String userName;
	public String realName;
	public String passWord;
	public String gender;
	public String idno;
	public String email;
	public String telphone;
	public String prefix;
	public String intro;
	public String className;
	public String departmentName;
	public String majorName;
	public int level;
	public int isadmin;
	public int emailStatus;
	public int schoolTime;
	public int module;
	public long lastLoginTime;
	public int status;
	public int state;
	public long registerTime;
	public String birthday;
	public int role;

	/**
	 * Copies cxid into id, realName into name, and email and userName as they are. The password
	 * and the other profile fields are not carried over.
	 */
	public User convertToUser() {
		User user = new User();
		user.id = cxid;
        String iurl = ApiConstants.URL_MOOC_USER_IMAGE;
        // A-system users load avatars from the alternate MOOC host
        if (Global.isASystem){
            iurl = iurl.replace(FyConstantModule.URL_MOOC_BASE,FyConstantModule.URL_MOOC_BASE_A);
        }
		// For example, a cxid of 42 fills the template's %s and gives "<host>u/28/42", where the
		// host is the A host if the swap above happened.
		user.imageurl = String.format(iurl, cxid);
		user.name = realName;
		user.email = email;
		user.username = userName;
		return user;
	}
}
