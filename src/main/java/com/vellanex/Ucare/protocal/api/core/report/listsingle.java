/*
 * Pages through all health reports of one archive by GET, with archive id, page number and page
 * size as path segments, and reads replies as an array under LIST.
 */
package com.vellanex.Ucare.protocal.api.core.report;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class listsingle {

	/*
	 分页返回所有健康档案报告
	*/
	
	private static final String target = "/core/api/report/list";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int pageNum, int size, Request request, ProtocalScheduler.Handler<Response> handler) {

		// Shares the base path with the shared variant but has three segments here against four
		// there: 5, 1 and 20 give /core/api/report/list/5/1/20.
		ProtocalScheduler.send(target + "/" + archiveid  + "/" + pageNum + "/" + size, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {

	}


	public static class Response {
	    public Root LIST;

	    public static class Root {
		    public WsObject.WsHealthReport[]	HealthReport;
	    }
	}
}
