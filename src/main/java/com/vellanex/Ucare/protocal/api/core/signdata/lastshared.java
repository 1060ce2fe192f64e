/*
 * Gets the latest record of every sign type for a friend's archive by GET on the friendlast path,
 * with the archive id then the friend id as segments, answered under LIST as WsHealthSignData.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class lastshared {


	/*
	获取共享用户特征表所有最新记录
	*/
	private static final String target = "/member/api/signdata/friendlast";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int friendid, Request request, ProtocalScheduler.Handler<Response> handler){
		// Archive 5 and friend 9 give /member/api/signdata/friendlast/5/9.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + friendid, ProtocalScheduler.HttpMethod.GET, request, handler);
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
