/*
 * Serializable holder for one game ad parsed from the push reply. MyService fills its public
 * fields and passes the object as an Intent extra to AdDetailActivity. showImgUrlLists holds four
 * or five image URLs.
 */
package com.qualatec.game.ad.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GameBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String gameId;
	public String gameName;
	public String gameVersion;
	public String gameInfo;
	public String gameSize;
	public String gameLevel;
	public String gameLogoUrl;
	public String gameNoticeType;
	public String gameDownloads;
	public String gameDownloadUrl;
	public ArrayList<String> showImgUrlLists = new ArrayList<String>();
		
	
	public void print(){
		System.out.println("gameName:"+gameName+",gameVersion:"+gameVersion+",gameInfo:"+gameInfo+
				",gameSize:"+gameSize+",gameLevel:"+gameLevel+",logoUrl:"+gameLogoUrl+",noticeType:"+
				gameNoticeType+",downloads:"+gameDownloads+",showImgUrlLists:"+showImgUrlLists+",downloadUrl:"+gameDownloadUrl);
	}
	

}
