/*
 * Requests the latest report list either for one archive or for a friend, picking one of two
 * member paths. Both send methods share the empty Request and a Response whose LIST.HealthReport
 * holds WsNewHealthReport entries.
 */
package com.vellanex.Ucare.protocal.api.core.report;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

public class list {

	/*
	获取用户档案最新报告列表
	*/
	//自己最近的报告
	private static final String target = "/member/api/report/last";
	
	//好友最近的报告
	private static final String target2 = "/member/api/report/friendlast";
	
	/** 提交查询请求
	 */
	//一个人的最新报告
	public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> handler){
		// Archive 5 gives /member/api/report/last/5.
		ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	/** 提交查询请求
	 */
	//好友的最新报告
	public static void send2(int archiveid, int friendid, Request request, ProtocalScheduler.Handler<Response> handler){
		// Uses the friend path with two segments: archive 5 and friend 9 give
		// /member/api/report/friendlast/5/9.
		ProtocalScheduler.send(target2 + "/" + archiveid + "/"+ friendid, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {

	}
	

	public static class Response {
	    /**
	     * Report entries sit one level down, under LIST.HealthReport, not directly on Response.
	     */
	    public Root LIST;

	    public static class Root {
	        public List<WsObject.WsNewHealthReport> HealthReport;
	    }
	}
}
