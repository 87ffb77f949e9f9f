/*
 * Fills static server path strings from the asset twAdChannel.xml, so initServerPath must run
 * before any of them are read. A pull parser walks every event, and at each start tag whose name
 * matches a field, nextText copies that element's text into the field. Missing tags leave their
 * field untouched, a repeated tag keeps its last value, and any failure is only printed.
 */
package com.qualatec.game.ad.tools;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ServerPath {
	
	public static String Server_Ip_port;
	public static String Server_InfoUpload_Path;
	public static String Server_MessagePush_Path;
	public static String Server_GameAdList_Path;
	public static String Server_GameAdScreen_Path;
	public static String Server_GetDownUrl_Path;
	public static void initServerPath(Context c){
		try {
			InputStream inStream = c.getResources().getAssets().open("twAdChannel.xml");
			
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(inStream, "UTF-8");
			
			int type  = pullParser.getEventType();
			while(type != XmlPullParser.END_DOCUMENT){
				switch (type) {
				case XmlPullParser.START_TAG:
					if("Server_InfoUpload_Path".equals(pullParser.getName())){
						Server_InfoUpload_Path = pullParser.nextText();
					}
					if("Server_MessagePush_Path".equals(pullParser.getName())){
						Server_MessagePush_Path = pullParser.nextText();
					}
					if("Server_GameAdList_Path".equals(pullParser.getName())){
						Server_GameAdList_Path = pullParser.nextText();
					}
					if("Server_GameAdScreen_Path".equals(pullParser.getName())){
						Server_GameAdScreen_Path = pullParser.nextText();
					}
					if("Server_GetDownUrl_Path".equals(pullParser.getName())){
						Server_GetDownUrl_Path = pullParser.nextText();
					}
					break;

				default:
					break;
				}
				// After nextText the parser sits on the matching end tag, so next() moves on past
				// it rather than rereading it.
				type = pullParser.next();
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
