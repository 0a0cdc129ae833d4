/*
 * Base of the extensions: its static fields hold the host activity, context and view for all
 * subclasses to share, and every lifecycle hook does nothing.
 */
package org.velritor.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the extensions that the host activity creates and forwards its lifecycle to.
 */
public class Extension {

	public static Activity mainActivity;
	public static Context mainContext;
	public static View mainView;

	/**
	 * Both result hooks ignore their arguments and return true unless a subclass overrides them.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

}
