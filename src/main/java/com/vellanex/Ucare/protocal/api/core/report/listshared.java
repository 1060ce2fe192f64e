/*
 * Pages through all health reports of a shared archive with a GET whose path carries the archive
 * id, srcArchiveId, page number and page size in that order.
 */
package com.vellanex.Ucare.protocal.api.core.report;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class listshared {

	//共享接口
	/*
	 分页返回所有健康档案报告
	*/
	
	private static final String target = "/core/api/report/list";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int srcArchiveId, int pageNum, int size, Request request, ProtocalScheduler.Handler<Response> handler) {

		// The path depends on segment order: 5, 7, 1 and 20 give /core/api/report/list/5/7/1/20.
		ProtocalScheduler.send(target + "/" + archiveid + "/"+srcArchiveId + "/" + pageNum + "/" + size, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {

	}
	public static class Response {
	    public Root LIST;
	    public static class Root {
		    /**
		     * The reports for the requested page arrive as an array under LIST.
		     */
		    WsObject.WsHealthReport[] HealthReport;
	    }
	}
}
