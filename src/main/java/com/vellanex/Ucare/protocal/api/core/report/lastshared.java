/*
 * Asks for the most recent health report of a shared archive, appending both the archive id and
 * srcArchiveId to the same last path that the single-archive call uses.
 */
package com.vellanex.Ucare.protocal.api.core.report;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class lastshared {
	/*
	获取共享用户档案的最新报告
	*/
	private static final String target = "/core/api/report/last";
	
	/** 提交查询请求
	 * 
	 */
	public static void send(int archiveid, int srcArchiveId, Request request, ProtocalScheduler.Handler<Response> handler) {

		// The two segments set this apart from the one-segment own-archive form: 5 and 7 give
		// /core/api/report/last/5/7.
		ProtocalScheduler.send(target + "/" + archiveid + "/"+ srcArchiveId, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {

	}
	public static class Response {

		public WsObject.WsHealthReport	HealthReport;
	}
}
