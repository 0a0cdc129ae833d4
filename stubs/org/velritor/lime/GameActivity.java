/*
 * Sets the shared statics before it builds the extensions, so each one can already use them in its
 * onCreate. Lifecycle calls reach the extensions in list order. The first extension that returns
 * false for an activity result or a permission answer stops the loop, and super then never gets
 * it.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.velritor.extension.Extension;
import org.velritor.extension.Umeng;
import org.velritor.extension.Ydext;
import org.velritor.extension.cameramic.CameraCapture;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Lime host activity: it sets the extensions' statics, creates the extensions,
 * and forwards its lifecycle, activity results and permission answers to them.
 */
public class GameActivity extends Activity {

	private List<Extension> extensions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		setContentView(view);
		Extension.mainActivity = this;
		Extension.mainContext = this;
		Extension.mainView = view;
		extensions = Arrays.asList(new Ydext(), new Umeng(), new CameraCapture());
		for (Extension extension : extensions) {
			extension.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Extension extension : extensions) {
			if (!extension.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (Extension extension : extensions) {
			if (!extension.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Extension extension : extensions) {
			extension.onStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (Extension extension : extensions) {
			extension.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Extension extension : extensions) {
			extension.onResume();
		}
	}

	@Override
	protected void onPause() {
		for (Extension extension : extensions) {
			extension.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (Extension extension : extensions) {
			extension.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (Extension extension : extensions) {
			extension.onDestroy();
		}
		super.onDestroy();
	}

}
