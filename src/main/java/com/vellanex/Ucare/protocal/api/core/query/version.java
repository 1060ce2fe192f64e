/*
 * Sends a GET to a fixed path that takes no arguments and delivers a Response whose versioninfo
 * field holds a WsVersion. It sits in the query package, but its path is under /member rather than
 * /core.
 */
package com.vellanex.Ucare.protocal.api.core.query;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 * get version info of ucare software
 * 
 * method: GET
 * path: /member/api/upload/version/1
 * request content type: application/json; charset=utf-8 
 * request content: 
 *   deleted
 * reponse content type:   
 *   success: application/json; charset=utf-8
 */
public class version {

	private static final String target = "/member/api/upload/version/1";

	static public class Request {

	}
	
	static public class Response {
		public WsObject.WsVersion versioninfo;
	}

	static public void send(Request request, ProtocalScheduler.Handler<Response> handler) {
		ProtocalScheduler.send(target, ProtocalScheduler.HttpMethod.GET, request, handler);
	}

}
