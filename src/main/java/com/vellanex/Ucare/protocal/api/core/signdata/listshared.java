/*
 * Pages through records of one sign code in a shared archive by GET on the core list path, placing
 * srcArchiveId between the archive id and the sign code.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class listshared {

	/*
	分页返回该特征值所有记录
	*/
	
	private static final String target = "/core/api/signdata/list";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int srcArchiveId, String signcode, int pageNum, int size, Request request, ProtocalScheduler.Handler<Response> handler) {

		// Uses five segments in order: archive, source archive, sign code, page, size. Swapping
		// page and size still forms a valid path, so callers must keep the order.
		ProtocalScheduler.send(target + "/" + archiveid + "/"+srcArchiveId + "/" + signcode + "/" + pageNum + "/" +size, ProtocalScheduler.HttpMethod.GET, request, handler);
	};
	
	
	public static class Request  {
	
	}
	public static class Response {
		public Root	LIST;
		public static class Root {
			WsObject.WsHealthSignData[] HealthSignData;
		}
	}
}
