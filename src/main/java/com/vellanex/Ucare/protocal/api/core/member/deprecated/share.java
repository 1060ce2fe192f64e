/*
 * Builds the POST path for sharing one archive with another member and passes it, with the empty
 * Request and the caller's handler, to ProtocalScheduler.send. The outcome reaches the handler
 * later as a Response holding a WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.member.deprecated;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 * share a healthrecord to another member.
 * 
 * method: POST
 * path: /core/api/member/share/:archiveid/:distUser
 *   archiveid: the archiveid of the healthrecord which is to be shared
 *   distuser: the member's id whom is to be shared.
 * request content type: application/json; charset=utf-8
 * request content: 
 *   deleted
 * reponse content type:   
 *   success: application/json; charset=utf-8
 */
public class share {

	private static final String target = "/core/api/member/share";

	static public class Request {

	}
	
	static public class Response {
		public WsObject.WsResult Result;
	}

	/**
	 * With archiveid 7 and distUser "abc", the path is "/core/api/member/share/7/abc". distUser is
	 * appended as given, with no encoding.
	 */
	static public void send(int archiveid, String distUser, Request request, ProtocalScheduler.Handler<Response> handler) {
		ProtocalScheduler.send(target + "/" + archiveid + "/" + distUser, ProtocalScheduler.HttpMethod.POST, request, handler);
	}

}
