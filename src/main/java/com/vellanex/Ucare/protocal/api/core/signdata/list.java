/*
 * Pages through records of one sign code for an archive by GET, with archive id, sign code, page
 * number and page size as path segments, answered as a WsHealthSignData array under LIST.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class list {

	/*
	分页获取某一特征表的记录
	*/
	private static final String target = "/member/api/signdata/list";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, String signcode, int pageNum, int size,  Request request, ProtocalScheduler.Handler<Response> handler){
		// signcode is a String appended unescaped: 5, code c, 1 and 20 give
		// /member/api/signdata/list/5/c/1/20.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + signcode + "/" + pageNum + "/" +size, ProtocalScheduler.HttpMethod.GET, request, handler);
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
