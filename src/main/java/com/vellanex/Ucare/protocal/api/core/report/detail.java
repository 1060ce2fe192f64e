/*
 * Fetches one health report of an archive with a GET whose path carries both ids, passing it to
 * ProtocalScheduler.send with a handler typed for a Response holding one WsHealthReport.
 */
package com.vellanex.Ucare.protocal.api.core.report;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class detail {

	/*
	获取该用户报告详情
	*/
	
	private static final String target = "/core/api/report/detail";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int reportId, Request request, ProtocalScheduler.Handler<Response> handler) {
		// Archive 5 and report 12 give /core/api/report/detail/5/12.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + reportId, ProtocalScheduler.HttpMethod.GET, request, handler);
	}
	
	
	public static class Request  {

	}

	public static class Response {

		public WsObject.WsHealthReport	HealthReport;
	}
}
