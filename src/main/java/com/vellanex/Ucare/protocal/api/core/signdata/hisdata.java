/*
 * Requests the history of one sign type for an archive over a time range by GET, answered as a
 * single WsHealthSignHisData.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class hisdata {

	/*
	获取用户某一特征值的历史时间范围数据
	*/
	private static final String target = "/core/api/signdata/hisdata";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int typecode, String starttime, String endtime, Request request, ProtocalScheduler.Handler<Response> handler){
		// typecode is an int, while starttime and endtime go into the path as given with no
		// escaping, so a slash inside either would add path segments.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + typecode + "/" + starttime + "/" + endtime, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
			
	}
		

	public static class Response {
		public WsObject.WsHealthSignHisData	HealthSignHisData;
	}
}
