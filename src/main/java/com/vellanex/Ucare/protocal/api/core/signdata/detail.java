/*
 * Fetches one sign data record of an archive by GET, with the archive id and record id as path
 * segments, answered as a Response with one WsHealthSignData.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class detail {
	
	/*
	获取用户某一特征值的某一记录
	*/
	private static final String target = "/member/api/signdata/detail";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid,int signDataId,  Request request, ProtocalScheduler.Handler<Response> handler) {

		// Archive 5 and record 30 give /member/api/signdata/detail/5/30.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + signDataId, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {

	}
	public static class Response {

		public WsObject.WsHealthSignData	HealthSignData;
	}
}
