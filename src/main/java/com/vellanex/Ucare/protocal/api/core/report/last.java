/*
 * Asks for the most recent health report of one archive with a GET on the last path plus the
 * archive id, answered as a Response holding one WsHealthReport.
 */
package com.vellanex.Ucare.protocal.api.core.report;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class last {

	/*
	获取用户档案的最新报告
	*/
	
	private static final String target = "/core/api/report/last";
	
	/** 提交查询请求
	 */
	//一个人的最新报告
	public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> handler) {
		// Archive 5 yields /core/api/report/last/5, and the empty Request adds nothing to it.
		ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
	}
	public static class Response {
		public WsObject.WsHealthReport	HealthReport;
	}
}
