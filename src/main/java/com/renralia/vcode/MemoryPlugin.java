package com.renralia.vcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.renralia.util.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sizes from /proc/meminfo and getTotalPss are in kB, and the heap values are in bytes. All are
 * converted to MB.
 */
public class MemoryPlugin
{
	private final static long KB_L = 1024;
	private final static long MB_L = KB_L * KB_L;
	private final static float KB_F = KB_L;
	private final static int KB = (int)KB_L;
	private final static int MB = (int)MB_L;

	/**
	 * All sizes are in MB. Fields stay 0 and false when no activity or ActivityManager is
	 * available.
	 */
	public class MemoryData
	{
		public float totalUse;          // 使用メモリ
		public float threshold;         // 閾値

		public boolean isMemoryOver;    // 限界まで利用しているか

		public float vmMemoryTotal;     // VM で確保しているサイズ
		public float vmMemoryKeep;      // VM で開放可能なサイズを含めた使用量
		public boolean isVmOver;        // VM の使用率オーバーフラグ
	}

	public class MemoryTotals
	{
		public float activeTotal;
		public float inActiveTotal;
		public float memFree;
		public float memCache;
		public float memSwapCache;
		public float memTotal;
	}

	/**
	 * Get memory information in current activity.
	 * @param bufferSize Amount of reserve memory.
	 * @param useRatio Ratio of the maximum value of memory usage.
	 * @param vmRatio Ratio of vm usage.
	 * @return It will *NOT* be null.
	 */
	public MemoryData getMemoryInfo(int bufferSize, float useRatio, float vmRatio) {
		Activity activity = ActivityUtility.getCurrentActivity();
		MemoryData data;

		if(null == activity) {
			data = new MemoryData();
		} else {
			ActivityManager activityManager = null;
			try {
				activityManager = (ActivityManager) activity.getSystemService( Context.ACTIVITY_SERVICE );
			} catch( Exception e ) {
				// ignore
			}
			if(null == activityManager) {
				data = new MemoryData();
			} else {
				//	メモリの残量を取得
				ActivityManager.MemoryInfo  memoryInfo = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo( memoryInfo );

				// 使用メモリ量を取得
				int[] myPid = { android.os.Process.myPid() };
				Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo( myPid );

				MemoryTotals totals = getMemoryTotals();

				data = new MemoryData();
				// The threshold is in MB, so bufferSize is in MB too. For example, MemTotal 2000
				// MB with useRatio 0.8 and bufferSize 200 gives 2000*0.8-200 = 1400.
				data.totalUse = memoryInfoArray[0].getTotalPss() / KB_F;
				data.threshold = totals.memTotal * useRatio - bufferSize;
				data.isMemoryOver = data.totalUse > data.threshold;

				// ヒープサイズ情報を取得
				data.vmMemoryTotal = Runtime.getRuntime().maxMemory() / KB_L / KB_F;
				data.vmMemoryKeep = Runtime.getRuntime().totalMemory() / KB_L / KB_F;
				data.isVmOver = data.vmMemoryKeep / data.vmMemoryTotal > vmRatio;
			}
		}

		return data;
	}

	/**
	 * Get memory information in Linux.
	 * @return It will *NOT* be null.
	 */
	public MemoryTotals getMemoryTotals() {
		MemoryTotals result = new MemoryTotals();
		int i;
		// Only the first 1024 bytes of /proc/meminfo are read, in a single read. Entries past that
		// stay 0.
		byte[] buffer = new byte[KB];
		float memFree = 0;
		float memActive = 0;
		float memInactive = 0;
		float memCache = 0;
		float memSwapCache = 0;
		float memTotal = 0;

		// 読み込み
		try {
			FileInputStream is = new FileInputStream("/proc/meminfo");
			int len = is.read(buffer);
			is.close();

			// 項目を調べる
			for(i = 0; i < len; i++) {
				if( memFree == 0 || memActive == 0 || memInactive == 0) {
					if( matchText(buffer, i, "MemFree") ) {
						// 値を取り出す
						i += 7; //"MemFree"の長さだけ移動
						memFree = extractMemValue(buffer, i);
					} else if( matchText(buffer, i, "Active") ) {
						i += 6; //"Active"の長さだけ移動
						memActive = extractMemValue(buffer, i);
					} else if( matchText(buffer, i, "Inactive") ) {
						i += 8; //"Inactive"の長さだけ移動
						memInactive = extractMemValue(buffer, i);
					} else if( matchText(buffer, i, "Cached") ) {
						i += 6; //"Cached"の長さだけ移動
						memCache = extractMemValue(buffer, i);
					} else if( matchText(buffer, i, "SwapCached") ) {
						i += 10; //"SwapCached"の長さだけ移動
						memSwapCache = extractMemValue(buffer, i);
					} else if( matchText(buffer, i, "MemTotal") ) {
						i += 8; //"MemTotal"の長さだけ移動
						memTotal = extractMemValue(buffer, i);
					}

					// 次の項目に移動するために改行を探す
					for(; i < buffer.length && buffer[i] != '\n'; ++i)
						;
				} else {
					// すべて読み込み終わった
					break;
				}
			}
			// kB / 1024 gives MB. For example, MemTotal 2048000 kB becomes 2000 MB.
			result.activeTotal = memActive / KB_F;
			result.inActiveTotal = memInactive / KB_F;

			result.memFree = memFree / KB_F;
			result.memCache = memCache / KB_F;
			result.memSwapCache = memSwapCache / KB_F;
			result.memTotal = memTotal / KB_F;
		} catch (FileNotFoundException e) {
			Logger.debug("getMemoryTotals", e.getMessage());
		} catch (IOException e) {
			Logger.debug("getMemoryTotals", e.getMessage());
		}

		return result;
	}

	/**
	 * Match text.
	 * @param buffer data
	 * @param index start position
	 * @param text text
	 * @return if it equals true,otherwise it equals false.
	 */
	private static boolean matchText(byte[] buffer, int index, String text) {
		int N = text.length();

		// Returns false when the text would reach the end of the buffer.
		if(index + N >= buffer.length) {
			return false;
		}

		for(int i = 0 ; i < N ; i ++) {
			if(buffer[index + i] != text.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Extract text.
	 * @param buffer data
	 * @param index start position
	 * @return It equals text.If it doesn't match,It is 0.0.
	 */
	private static float extractMemValue(byte[] buffer, int index) {
		// Returns the first run of digits before the newline, such as 2048000 from ":  2048000
		// kB". Returns 0 if the line has no digits.
		while(index < buffer.length && buffer[index] != '\n') {
			if( buffer[index] >= '0' && buffer[index] <= '9') {
				int start = index;
				index += 1;
				while(index < buffer.length && buffer[index] >= '0'&& buffer[index] <= '9') {
					index += 1;
				}
				String str = new String(buffer, start, index - start);
				try {
					return Float.parseFloat(str);
				} catch (NumberFormatException e) {
					break;
				}
			}
			index += 1;
		}
		return 0;
	}

	/**
	 * Logs memory information repeatedly while allocating memory.
	 * @param allocSize Size of memory reservation[MB]
	 */
	public void outputMemoryinfo(int allocSize) {
		// Each row logs the current values and then keeps another allocSize MB alive in buffers.
		// The loop ends only on an empty pid result, a thrown exception or running out of memory.
		List<byte[]> buffers = new ArrayList<byte[]> ();
		Activity activity = ActivityUtility.getCurrentActivity();

		if(null == activity) {
			return;
		}

		try {
			// Read once, so the /proc columns are the same in every row.
			MemoryTotals totals = getMemoryTotals();
			Logger.info("MemoryInfo", "Header:buffer_size", "availMem", "threshold", "lowMemory",
					"TotalPrivate", "TotalPss", "TotalShared",
					"native:total", "native:used", "native:free", "vm:total", "vm:keep", "vm:used", "vm:free",
					"ActiveFree", "InActiveFree", "MemFree", "MemCache", "Active", "InActive", "MemTotal"
			);

			Runtime r = Runtime.getRuntime();

			while(true) {
				ActivityManager activityManager = (ActivityManager) activity.getSystemService( Context.ACTIVITY_SERVICE );
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(memoryInfo);
				int[] myPid = { android.os.Process.myPid() };
				Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo( myPid );
				if (null != memoryInfoArray && 1 > memoryInfoArray.length) {
					return;
				}
				Debug.MemoryInfo memInfo = memoryInfoArray[0];
				Logger.info("MemoryInfo", "Data:"
						, String.valueOf(buffers.size())
						, l2a(memoryInfo.availMem / MB_L)
						, l2a(memoryInfo.threshold / MB_L)
						, String.valueOf(memoryInfo.lowMemory)

						, f2a(memInfo.getTotalPrivateDirty() / KB_F)
						, f2a(memInfo.getTotalPss() / KB_F)
						, f2a(memInfo.getTotalSharedDirty() / KB_F)
						, l2a(Debug.getNativeHeapSize() / MB_L)
						, l2a(Debug.getNativeHeapAllocatedSize() / MB_L)
						, l2a(Debug.getNativeHeapFreeSize() / MB_L)

						, l2a(r.maxMemory() / MB_L)
						, l2a(r.totalMemory() / MB_L)
						, l2a((r.totalMemory() - r.freeMemory()) / MB_L)
						, l2a(r.freeMemory() / MB_L)

						, f2a(totals.activeTotal + totals.memFree)
						, f2a(totals.inActiveTotal + totals.memFree)
						, f2a(totals.memFree)
						, f2a(totals.memCache)
						, f2a(totals.activeTotal)
						, f2a(totals.inActiveTotal)
						, f2a(totals.memTotal)
				);

				// 指定されたサイズを消費する
				buffers.add(new byte[MB * allocSize]);
			}
		} catch(Exception | OutOfMemoryError e) {
			Logger.debug("MemoryInfo", e.getMessage());
		}
	}

	@SuppressLint("DefaultLocale")
	private static String f2a(float value) {
		return String.format("%.2f", value);
	}

	@SuppressLint("DefaultLocale")
	private static String l2a(long value) {
		// "%.2f" needs a floating-point argument
		return String.format("%.2f", (double) value);
	}
}
