/*
 * Fetches trend records of one sign code over a time range, either for the user's own archive
 * through send or for a friend through send2, each on its own member path. Both replies hold a
 * WsHealthSignData array under LIST.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class trend {

	/*
	获取用户某一特征值在时间范围内的趋势记录
	*/
	private static final String target = "/member/api/signdata/trend";
	private static final String target2 = "/member/api/signdata/friendtrend";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, String signcode, String starttime, String endtime, Request request, ProtocalScheduler.Handler<Response> handler){
		// Archive 5, code c, start s and end e give /member/api/signdata/trend/5/c/s/e; the
		// strings are appended unescaped.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + signcode + "/"  + starttime + "/" + endtime, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	/** 提交查询请求（好友）
	 */
	public static void send2(int archiveid, int friendid, String signcode, String starttime, String endtime, Request request, ProtocalScheduler.Handler<Response> handler){
		// Adds the friend id after the archive id on the friendtrend path, giving six segments: 5,
		// 9, c, s, e give /member/api/signdata/friendtrend/5/9/c/s/e.
		ProtocalScheduler.send(target2 + "/" + archiveid + "/" + friendid + "/" + signcode + "/" + starttime + "/" + endtime, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
		/**
		 * Not placed in the path by send or send2; only the request object carries it to
		 * ProtocalScheduler.
		 */
		public String id;
	}

	public static class Response {
		public Root	LIST;
		public String id;
		
		public static class Root {
			public WsObject.WsHealthSignData[] HealthSignData;
		}
	}
}
