/*
 * Requests the history of one sign type over a time range for a shared archive, inserting
 * srcArchiveId after the archive id on the same base path as the single-archive call.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class hisdatashared {

	/*
	获取共享用户某一特征值的历史时间范围数据
	*/
	private static final String target = "/core/api/signdata/hisdata";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int srcArchiveId, int typecode, String starttime, String endtime, Request request, ProtocalScheduler.Handler<Response> handler) {

		// Builds the segments in this order: archive, source archive, type code, start, end; the
		// time strings are appended unescaped.
		ProtocalScheduler.send(target + "/" + archiveid + "/"+srcArchiveId + "/" + typecode + "/" + starttime + "/" + endtime, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
	}
	public static class Response {
		public WsObject.WsHealthSignHisData	HealthSignHisData;

	}
}
