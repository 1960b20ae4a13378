/*
 * Pairs a pid field, -10000 until set, with native getPss(pid, status array).
 */
package com.ralvovio.battery.lib.rank;

import java.lang.reflect.Method;

public class ProcessStat {

	public int    pid  = -10000;
	private static Method statMethod;
	private static Method pssMethod;
	public static native long getPss(int pid, long[] status);
}
