/*
 * Gets the latest record of every sign type for one archive with a GET on the member last path,
 * answered as an array of WsHealthSignData under LIST.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class last {

	/*
	获取用户特征表所有最新记录
	*/
	private static final String target = "/member/api/signdata/last";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> handler) {
		// Archive 5 gives /member/api/signdata/last/5.
		ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
		
	}

		public static class Response {

		public Root	LIST;
		public static class Root {
			public WsObject.WsHealthSignData[] HealthSignData;
		}
	}
}
