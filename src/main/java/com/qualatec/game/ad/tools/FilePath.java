/*
 * Names of the two cached ad text files and the external picture folder; Pic_Path is computed
 * once, when the class loads.
 */
package com.qualatec.game.ad.tools;

import android.os.Environment;

public class FilePath {
	public static final String AdScreenTxtName = "adScreen.txt";
	public static final String AdListTxtName = "adList.txt";
	public static final String Pic_Path = Environment.getExternalStorageDirectory().getPath()
			+ "/qualatec/pic";
}
