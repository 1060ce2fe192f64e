/*
 * Fetches trend records of one sign code over a time range for a shared archive by GET on the core
 * trend path, answered as a WsHealthSignData array under LIST.
 */
package com.vellanex.Ucare.protocal.api.core.signdata;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

public class trendshared {

	/*
	获取共享用户某一特征值在时间范围内的趋势记录
	*/
	private static final String target = "/core/api/signdata/trend";
	
	/** 提交查询请求
	 */
	public static void send(int archiveid, int srcArchiveId, String signcode, String starttime, String endtime, Request request, ProtocalScheduler.Handler<Response> handler) {

		// Builds the segments in order: archive, srcArchiveId, sign code, start, end; the time
		// strings go in unescaped.
		ProtocalScheduler.send(target + "/" + archiveid + "/" + srcArchiveId + "/" + signcode + "/" + starttime + "/" + endtime, ProtocalScheduler.HttpMethod.GET, request, handler);
	}
	
	
	public static class Request  {

	}
	public static class Response {
		public Root	LIST;
		public static class Root {
			WsObject.WsHealthSignData[] HealthSignData;
		}
	}
}
