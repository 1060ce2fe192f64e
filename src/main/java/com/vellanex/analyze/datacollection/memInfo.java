/*
 * Reports total and available RAM in kilobytes for the analytics install report. The total comes
 * from parsing the first line of /proc/meminfo, and the available amount comes from
 * ActivityManager.
 */
package com.vellanex.analyze.datacollection;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class memInfo {
	/**
	 * 实现获取当前手机闲置内存大小
	 */
	/** 
	     * returns 剩余内存大小
	     */
	    public static long getmem_UNUSED(Context mContext) {
	        // 得到ActivityManager
	        ActivityManager am = (ActivityManager) mContext
	                .getSystemService(Context.ACTIVITY_SERVICE);
	        // 创建ActivityManager.MemoryInfo对象       
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        // availMem is in bytes, so dividing by 1024 gives kilobytes to match the total; for
	        // example, 2147483648 bytes becomes 2097152.
	        am.getMemoryInfo(mi);
	        // 取得剩余的内存空间 
	        return mi.availMem / 1024;
	    }   
	
   
	   /** 
	    * returns 总大小
	    */
	   public static long getmem_TOLAL() {     
	       // Reads only the first line of the file, expected to be the MemTotal entry, and keeps
	       // the number between the colon and the first letter k.
	       long mTotal;
	       // /proc/meminfo读出的内核信息进行解释
	       String path = "/proc/meminfo";
	       String content = null;
	       BufferedReader br = null;
	       try {
	           // The 8-character buffer only sets the read chunk size, and readLine still returns
	           // the whole line.
	           br = new BufferedReader(new FileReader(path), 8);
	           String line;
	           if ((line = br.readLine()) != null) {
	               content = line;
	           }
	       } catch (FileNotFoundException e) {
	           e.printStackTrace();
	       } catch (IOException e) {
	           e.printStackTrace();
	       } finally {
	           if (br != null) {
	               try {
	                   br.close();
	               } catch (IOException e) {
	                   e.printStackTrace();
	               }
	           }
	       }
	       // beginIndex
	       int begin = content.indexOf(':');
	       // endIndex
	       int end = content.indexOf('k');
	       // 截取字符串信息
	       content = content.substring(begin + 1, end).trim();
	       // The text between the colon and the first 'k' is trimmed and parsed; for example,
	       // "MemTotal:  3895212 kB" gives 3895212 kilobytes.
	       mTotal = Integer.parseInt(content);
	       
	       return mTotal;
	   }
}
