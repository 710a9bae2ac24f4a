/*
 * Hosts the class list screen. It reads the saved user and, when roleid is "1", places
 * TeacherClassFragment in class_content; otherwise it places MyClassFragment there.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.User;

public class MyClassActivity extends DefaultFragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_myclass);
		
		User user = MoocConfig.getUser(this);
		FragmentManager fm = getSupportFragmentManager();
		// replace swaps out any fragment already in the container, such as one restored after
		// recreation.
		if("1".equals(user.roleid)){
			fm.beginTransaction().replace(R.id.class_content, new TeacherClassFragment()).commit();
		}else{
			fm.beginTransaction().replace(R.id.class_content, new MyClassFragment()).commit();
		}
	}
}
