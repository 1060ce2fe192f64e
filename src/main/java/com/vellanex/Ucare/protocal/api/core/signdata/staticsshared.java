/*
 * Requests statistics of one sign code over a time range for a shared archive by GET, answered as
 * a single WsHealthStatistic.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

//共享用户某一特征值的统计数据
public class staticsshared {

	/*
	计算用户某一特征值的统计数据
	*/
	private static final String target = "/core/api/signdata/statics";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int srcArchiveId, String signcode, String starttime, String endtime, Request request, ProtocalScheduler.Handler<Response> handler){
		// Its base path ends in statics, not the statistics used by the single-archive call, and
		// srcArchiveId follows the archive id before the sign code and time strings.
		ProtocalScheduler.send(target + "/" + archiveid + "/"+ srcArchiveId + "/" + signcode + "/" + starttime + "/" + endtime, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {

	}
	public static class Response {
		public WsObject.WsHealthStatistic HealthStatistic;
	}
}
