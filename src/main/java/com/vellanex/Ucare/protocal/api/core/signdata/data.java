/*
 * Uploads a batch of sign data points for one archive. The caller fills
 * Request.LIST.HealthSignData, send POSTs it to the data path with the archive id, and the
 * Response carries a WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class data {

	/*
	申请批量更新数据点
	*/
	private static final String target = "/member/api/signdata/data";
	
	/** 提交数据点
	 */
	public static void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> handler) {
		ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.POST, request, handler);
	};
	
	
	public static class Request  {
			
		/**
		 * Created eagerly so callers can assign LIST.HealthSignData directly, though the array
		 * itself starts null.
		 */
		public Root	LIST = new Root();

		public static class Root {
			public WsObject.WsHealthSignData[] HealthSignData ;
		}
	}
	
	public static class Response {
		public WsObject.WsResult Result;
	}
}
