/*
 * Fetches one health report from a shared archive by GET, passing the path and a handler typed for
 * a Response with one WsHealthReport to ProtocalScheduler.send.
 */
package com.vellanex.Ucare.protocal.api.core.report;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class detailshared {

	/*
	获取共享用户报告详情
	*/
	
	private static final String target = "/core/api/report/detail";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int srcArchiveId, int reportId, Request request, ProtocalScheduler.Handler<Response> handler) {

		// Shares its base path with the single-archive detail call, and only the extra
		// srcArchiveId segment sets it apart: 5, 7 and 12 give /core/api/report/detail/5/7/12.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + srcArchiveId +"/"+ reportId, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
	}
	public static class Response {
		public WsObject.WsHealthReport	HealthReport;
	}
}
