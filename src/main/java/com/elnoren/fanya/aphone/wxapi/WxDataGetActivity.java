/*
 * Receives a launch from WeChat that carries an extInfo URI string, reads its shareMediaType query
 * parameter and forwards the user to the matching screen. The targets are an RSS action, an e-book
 * loading screen, a journal detail page or a book detail page built from JSON. onCreate does this
 * routing once, and onStart then watches for the user coming back to this activity and sends them
 * to FyMainActivity instead. When no target intent can be built, a failure toast is shown and the
 * activity closes.
 */
package com.elnoren.fanya.aphone.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.elnoren.core.DefaultActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.FyMainActivity;
import com.elnoren.share.Constants;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.WeiXinLoadingActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WxDataGetActivity extends DefaultActivity {   
	public static final String key_p="&&_&&";
	public static final String RSS_UUID = "id";
	/**
	 * The first onStart clears this, so every later onStart sees false and redirects.
	 */
	private boolean firstOpen = true;//第一次启动？
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
           super.onCreate(savedInstanceState); 
           getIntentData();
    } 
       
       @Override
       protected void onStart(){
    	   super.onStart();
    	   // A successful forward does not finish this activity, so returning to it, for example
    	   // by pressing back from the target, runs this branch.
    	   if(!firstOpen){//当第一次启动完又重新打开时，则栈中已有mainActivity，清除此activity，回到mainActivity
    		   Intent intent = new Intent(WxDataGetActivity.this, FyMainActivity.class);
    		   startActivity(intent);
    		   finish();
    	   }else{
    		   firstOpen = false;
    	   }
       }
       private void getIntentData(){
	       Intent fromIntent = this.getIntent(); 
	       Bundle data = fromIntent.getExtras();
	       if(null != data){
	           
	           String extInfo = data.getString("extInfo");//从微信处传递过来得到信息
	           Bundle toBundle = new Bundle();
	           Intent toIntent = null;
	           Uri uri=Uri.parse(extInfo);

	           // Values 1 and 4 share the RSS route, and 0, 2 and 3 each have their own branch.
	           // Any other value leaves toIntent null and ends in the failure toast.
	           int type = Integer.parseInt(uri.getQueryParameter("shareMediaType"));//分享内容类型
	           if(type == 1 || type == 4){
	        	   // An implicit intent resolved by action string; it carries only the id query
	        	   // parameter, under the same key.
	        	   toIntent = new Intent(Constants.WxAction.WxGoRssAction);
	        	   toBundle.putString(RSS_UUID, uri.getQueryParameter(RSS_UUID));
	        	   toIntent.putExtras(toBundle);
	           }else if(type == 0){//电子书
	        	   String d = uri.getQueryParameter("d");
	        	   String dxNumber = uri.getQueryParameter("dxNumber");
	        	   String language = uri.getQueryParameter("languageType");
	        	   Bundle bundle = new Bundle();
				  	bundle.putCharSequence(BookDetailActivity.D, d);
				  	bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
				  	// Only the exact string "0" gives true; "1" or any other value gives false.
				  	bundle.putBoolean(BookDetailActivity.LANGUAGE, language.equals("0") ? true : false);//0:中国书籍 1：国际书籍
				  	bundle.putInt("_key_WeiXinLoading_type", 1);
				  	toIntent = new Intent();
				  	toIntent.putExtras(bundle);
				  	toIntent.setClass(this, WeiXinLoadingActivity.class);
	           }else if(type == 2){//期刊

	        	   String d = uri.getQueryParameter("d");
	        	   String dxNumber = uri.getQueryParameter("dxNumber");
	        	   String language = uri.getQueryParameter("languageType");
	        	   Bundle bundle = new Bundle();
	        	   bundle.putCharSequence(JournalDetailActivity.D, d);
				  	bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
				  	bundle.putBoolean("JournalDetailActivity_lanuage_chinese", language.equals("0") ? true : false);//0:中国期刊 1：国际期刊
				  	bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);
				  	toIntent = new Intent();
				  	toIntent.putExtras(bundle);
				  	toIntent.setClass(this, JournalDetailActivity.class);
	           }else if(type == 3){//书籍详情
	        	   String jsonStr = null;
	        	   try {
	        		   jsonStr = uri.getQueryParameter("json");
	        		   // Decodes once, and a second time if the result still begins with '%'. For
	        		   // example, "%257B" becomes "%7B" and then "{".
	        		   jsonStr = URLDecoder.decode(jsonStr, "utf-8");
	        		   if (jsonStr.startsWith("%")) {//过度编码
	        			   jsonStr = URLDecoder.decode(jsonStr, "utf-8");
	        		   }
	        	   } catch (UnsupportedEncodingException e) {
	        		   e.printStackTrace();
	        	   }
	        	   
	        	   // A null BookInfo leaves toIntent null, which leads to the failure toast.
	        	   BookInfo bookInfo = BookInfo.getObjectByJson(jsonStr);
	        	   if(bookInfo != null){
	        		   toIntent= new Intent(this, OpdsBookDetailActivity.class);
	        		   toIntent.putExtra("type", 2);
	        		   toIntent.putExtra("bookInfo", bookInfo);
	        	   }
	           }
	           // On success this activity stays on the stack, which is what lets onStart catch the
	           // user's return later.
	           if(null != toIntent){
	        	   startActivity(toIntent);
	           }else{
	        	   Toast.makeText(this,R.string.loading_failed, Toast.LENGTH_SHORT).show();
	        	   finish();
	           }
	    }
  }
}
