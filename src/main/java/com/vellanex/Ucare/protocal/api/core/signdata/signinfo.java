/*
 * Lists the sign info entries for the current archive. Unlike the other calls, it takes no id
 * argument and reads the archive id from TokenMaintainer.getArchiveId() each time send runs.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class signinfo {

	/*
	获取当前用户档案的特征值信息列表
	*/
	private static final String target = "/member/api/signdata/list/signinfo";
	
	/** 提交查询请求
	 */
	public static void send(Request request, ProtocalScheduler.Handler<Response> handler) {
		// The id is read at call time, so whatever TokenMaintainer holds then decides which
		// archive is queried.
		ProtocalScheduler.send(target + "/" + TokenMaintainer.getArchiveId(), ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
			
	}

	public static class Response {
		public Root	LIST;
		public static class Root {
			public WsObject.WsHealthSignInfo[]	HealthSignInfo;
		}
		
	}
}
