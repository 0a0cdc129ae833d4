/*
 * Bridges static calls from the host runtime to the MobclickAgent analytics SDK and the PushAgent
 * push SDK, using the inherited mainContext and mainActivity. onCreate stores the PushAgent in the
 * shared static agent and starts it. onResume and onPause mark a page span and the session state
 * as the activity gains and loses focus. The static onEvent and onEventValue methods forward
 * custom events. openPushNotice depends on onCreate having run first, because it enables the
 * stored agent with the registration callback.
 */
package org.velritor.extension;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Map;

public class Umeng extends Extension{

    /**
     * Assigned only in onCreate; openPushNotice dereferences it, so that call needs onCreate to
     * have run.
     */
    public static PushAgent agent;
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	agent = PushAgent.getInstance(mainContext);
        agent.setNotificationPlaySound(1);
        agent.onAppStart();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Ends the page span started in onResume under the same name, so each visible period is
    	// reported as one span.
    	MobclickAgent.onPageEnd("Umeng");
    	MobclickAgent.onPause(mainActivity);
    	Log.d("um", "onPause -------");
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart("Umeng");
	MobclickAgent.onResume(mainActivity);
	Log.d("um", "onResume -------");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
    
    /**
     * Handed to agent.enable in openPushNotice and called back with the registration id; new
     * Handler() binds to the calling thread's looper, so the second log runs later on that thread.
     */
    private static IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
    	@Override
    	public void onRegistered(final String registrationId) {
    		Log.i("java.hx:","@onRegistered 推送服务注册成功");
    		Handler handler = new Handler();
    		handler.post(new Runnable(){
        		@Override
        		public void run() {
        			Log.i("java.hx:","device_token : " + registrationId);
        		}
        	});
    	}
    	
    };
    /**
     * Records a bare event id with no attributes; always returns true.
     */
    public static boolean onEvent(String event_id) {
    	System.out.println("onEvent@@ println MobclickAgent");
	Log.d("um", "onEvent@@ MobclickAgent "+ event_id);
	MobclickAgent.onEvent(mainContext, event_id);
	return true;
    }
  
    public static boolean onEvent(String event_id, Map map) {
	Log.d("Umeng.hx", "onEvent2@@ MobclickAgent HashMap: " + map);
	MobclickAgent.onEvent(mainContext, event_id, map);
	return true;
    }
    
    /**
     * du is passed through as the event's numeric value alongside the string attributes in map;
     * always returns true.
     */
    public static boolean onEventValue(String eventId, Map<String, String> map, int du) {
    	Log.d("um", "onEventValue@@");
    	MobclickAgent.onEventValue(mainContext, eventId, map, du);
		return true;
	}
    
    public static void setDebugMode(boolean debugMode)
    {
	MobclickAgent.setDebugMode(debugMode);
    }
    
    public static void openPushNotice(){
    	agent.enable(mRegisterCallback);
    	// Logs whatever id the registrar holds at this moment, which can be logged before
    	// onRegistered has run.
    	Log.i("java.hx:","device_token : " + UmengRegistrar.getRegistrationId(mainContext));
    	Log.i("java.hx: ","@openPushNotice 开启友盟推送服务 : "+ agent.isEnabled());
    }

}
