package org.velritor.lime;

import android.util.Log;

/**
 * Stand-in for the Haxe object that the Lime runtime hands to Java: a call into Haxe is logged
 * under the tag "HaxeObject" as function(arg), and nothing comes back.
 */
public class HaxeObject {

	public Object call1(String function, Object arg) {
		Log.i("HaxeObject", function + "(" + arg + ")");
		// Always null here, unlike Lime, which returns the Haxe function's result.
		return null;
	}

}
