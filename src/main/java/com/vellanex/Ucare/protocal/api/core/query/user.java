/*
 * Has the same shape as all but targets the user path. It sends a GET for one archive's data newer
 * than a timestamp, and the handler receives a WsNewData.
 */
package com.vellanex.Ucare.protocal.api.core.query;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 * query user's data
 * 
 * method: GET
 * path: /core/api/query/user/:archiveid/:lastupdatetime
 *   archiveid: query which user's data form 
 *   lastupdatetime: the last time you have received data successfully, 
 *   				if no data has been ever received, it should be 1
 * request content type: application/json; charset=utf-8 
 * request content: 
 *   deleted
 * reponse content type:   
 *   success: application/json; charset=utf-8
 */
public class user {

	private static final String target = "/core/api/query/user";

	static public class Request {

	}
	
	static public class Response {
		public WsObject.WsNewData NewData;
	}

	/**
	 * An archiveid of 12 with timestamp "1" gives "/core/api/query/user/12/1". The timestamp
	 * string goes into the path unchanged.
	 */
	static public void send(int archiveid, String timestamp, Request request, ProtocalScheduler.Handler<Response> handler) {
		ProtocalScheduler.send(target + "/" + archiveid + "/" + timestamp, ProtocalScheduler.HttpMethod.GET, request, handler);
	}

}
