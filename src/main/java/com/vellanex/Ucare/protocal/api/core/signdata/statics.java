/*
 * Requests statistics of one sign code for an archive over a time range by GET on the core
 * statistics path, answered as a single WsHealthStatistic.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class statics {

	/*
	计算用户某一特征值的统计数据
	*/
	private static final String target = "/core/api/signdata/statistics";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, String signcode, String starttime, String endtime, Request request, ProtocalScheduler.Handler<Response> handler){
		// Builds the segments in order: archive, sign code, start, end; the strings are appended
		// as given with no escaping.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + signcode + "/" + starttime + "/" + endtime, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
			
	}
		

	public static class Response {
		public WsObject.WsHealthStatistic	HealthStatistic;
	}
}
