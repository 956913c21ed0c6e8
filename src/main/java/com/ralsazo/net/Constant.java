package com.ralsazo.net;

/**
 * 常量设置类，存放配置相关信息
 */
public class Constant {
	public static int KCLIENT = 100;
	public static int TCLIENT = 100;
	//一分钟超时 普通请求
	public static final int TIME_OUT = 60000;
	//长时间超时  九十秒
	public static final int TIME_OUT_CHEBY = 90000;
}
