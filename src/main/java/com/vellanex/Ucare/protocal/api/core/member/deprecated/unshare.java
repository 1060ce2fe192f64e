/*
 * Sends a DELETE to the same base path that share POSTs to, so only the HTTP method tells the two
 * apart. The second segment here is an int archive id, where share uses a String member id. The
 * handler receives a WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.member.deprecated;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 * delete a sharing record
 * 
 * method: DELETE
 * path: /core/api/member/share/:archiveid/:distArchiveId
 *   archiveid: the archive id of the healthrecord
 *   distArchiveId: the archive id that or which the healthrecord is shared
 * request content type: application/json; charset=utf-8
 * request content: 
 *   deleted
 * reponse content type:   
 *   success: application/json; charset=utf-8
 */
public class unshare {

	private static final String target = "/core/api/member/share";

	static public class Request {

	}
	
	static public class Response {
		
		public WsObject.WsResult Result;
	}

	/**
	 * An archiveid of 7 and a distArchiveId of 9 give "/core/api/member/share/7/9".
	 */
	static public void send(int archiveid, int distArchiveId, Request request, ProtocalScheduler.Handler<Response> handler) {
		ProtocalScheduler.send(target + "/" + archiveid + "/" + distArchiveId, ProtocalScheduler.HttpMethod.DELETE, request, handler);
	}

}
