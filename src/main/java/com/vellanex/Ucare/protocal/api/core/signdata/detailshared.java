/*
 * Fetches one sign data record from a shared archive by GET on a core path, placing archive id,
 * srcArchiveId and record id in that order, and answers with one WsHealthSignData.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class detailshared {
	/*
	获取共享用户某一特征值的某一记录
	*/
	private static final String target = "/core/api/signdata/detail";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int srcArchiveId, int signDataId, Request request, ProtocalScheduler.Handler<Response> handler) {

		// 5, 7 and 30 give /core/api/signdata/detail/5/7/30.
		ProtocalScheduler.send(target + "/" + archiveid + "/"+srcArchiveId + "/" + signDataId, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {

	}
	public static class Response {

		public WsObject.WsHealthSignData	HealthSignData;
	}
}
