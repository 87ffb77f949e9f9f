/*
 * Integer ad type codes that select server paths and cache files.
 */
package com.qualatec.game.ad;

public class AdTypeEnum {
	public static final int AD_SCREEN = 0x1;//启动广告
	public static final int AD_LIST = 0x2;//列表广告
	public static final int AD_PUSH = 0x3;//通知广告
	
}
