/*
 * Turns resource names into ids at run time through Resources.getIdentifier, always in the given
 * context's own package, so layouts, views, strings, drawables and colors can be referenced by
 * name instead of generated constants.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;

public class Resource {

	public static int getIdentifier(Context context, String name, String defType, String defPackage){
		// Null or empty input yields 0, the same value getIdentifier itself returns for a name it
		// cannot find.
		if(context==null || name==null ||name.length()==0){
			return 0;
		}
		return context.getResources().getIdentifier(name, defType, defPackage);
	}
	
	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id", context.getPackageName());
	}
	public static String getString(Context context, String name) {
		int id = getIdentifier(context, name, "string", context.getPackageName());
		// Returns null instead of throwing when no string of that name exists.
		if(id == 0) return null;
		return context.getResources().getString(id);
	}
	public static int getDrawable(Context context, String name){
		return getIdentifier(context, name, "drawable", context.getPackageName());
	}
	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout", context.getPackageName());
	}
	public static int getColor(Context context, String name){
		return getIdentifier(context, name, "color", context.getPackageName());
	}
}
