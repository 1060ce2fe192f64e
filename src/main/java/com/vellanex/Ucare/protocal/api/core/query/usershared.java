/*
 * Shares its base path with user and adds a source archive id as a middle segment. A three-segment
 * path therefore selects this variant, while a two-segment path selects user. The handler again
 * receives a WsNewData.
 */
package com.vellanex.Ucare.protocal.api.core.query;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/*
 * query data of a user shared to someone else
 * 
 * method: GET
 * path: /core/api/query/user/:archiveid/:srcArchiveId/:lastupdatetime
 *   archiveid: whom the data is queried 
 *   srcArchiveId: the source archive id which is added into query
 *   lastupdatetime: the last time you have received data successfully, 
 *   				if no data has been ever received, it should be 1
 * request content type: application/json; charset=utf-8 
 * request content: 
 *   deleted
 * reponse content type:   
 *   success: application/json; charset=utf-8
 */
public class usershared {

	private static final String target = "/core/api/query/user";

	static public class Request {

	}
	
	static public class Response {
		public WsObject.WsNewData NewData;
	}

	/**
	 * Arguments map to segments in the order archiveid, srcArchiveId, timestamp. For example, 12,
	 * 30 and "1" give "/core/api/query/user/12/30/1".
	 */
	static public void send(int archiveid, int srcArchiveId, String timestamp, Request request, ProtocalScheduler.Handler<Response> handler) {
		ProtocalScheduler.send(target + "/" + archiveid + "/" + srcArchiveId + "/" + timestamp, ProtocalScheduler.HttpMethod.GET, request, handler);
	}

}
