/*
 * Requests, by GET, the share list for one archive. The handler receives it as a Response whose
 * LIST wraps a WsHealthShare array, so the array sits one level below Response. The Request class
 * has no fields.
 */
package com.vellanex.Ucare.protocal.api.core.member.deprecated;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 * get the healthrecord list of one archive shared from me.
 * 
 * method: GET
 * path: /core/api/member/list/share/from/:archiveid
 *   archiveid: which archiveid's list you want to get 
 * request content type: application/json; charset=utf-8 
 * request content: 
 *   deleted
 * reponse content type:   
 *   success: application/json; charset=utf-8
 */
public class sharefrom {

	private static final String target = "/core/api/member/list/share/from";

	static public class Request {

	}
	
	static public class Response {
		
		static public class Root {
			public WsObject.WsHealthShare[] HealthShare;
		}
		
		public Root LIST;
	}

	/**
	 * An archiveid of 7 gives "/core/api/member/list/share/from/7". The empty Request is still
	 * passed so the call has the same shape as the others.
	 */
	static public void send(int archiveid, Request request, ProtocalScheduler.Handler<Response> handler) {
		ProtocalScheduler.send(target + "/" + archiveid, ProtocalScheduler.HttpMethod.GET, request, handler);
	}

}
