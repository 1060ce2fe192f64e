/*
 * Marks one health tip as read for an archive by issuing a GET to a path carrying both ids.
 * ProtocalScheduler delivers a Response holding only a WsResult to the handler.
 */
package com.vellanex.Ucare.protocal.api.core.tip;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 阅读一个健康贴
 */
public class read {		
	//------------------------------------------------------------
	//
	//					action define
	//
	//-----------------------------------------------------------
	// target
	private static final String target = "/core/api/tip/read";	
	//request command
	public static class Request 
	{
		
		public Request()
		{
				
		}
	}
	
	//response command
	public static class Response 
	{		
		public Response()
		{			
		}
		
		public WsObject.WsResult Result;
	}
	
	//-----------------------------------------------------------
	//
	//					send
	//
	//-----------------------------------------------------------
	
	public static void send(int archiveid, int tipId, Request requestObject, ProtocalScheduler.Handler<Response> H)
	{	
		// 	/core/api/tip/read/{archive_id}/{tip_id}
		String action   = target+"/"+archiveid+"/"+tipId;
		// The empty Request is forwarded as is, so the two ids in the path are the only inputs
		// this method supplies, for example archive 4 and tip 10 giving /core/api/tip/read/4/10.
		ProtocalScheduler.send(action, ProtocalScheduler.HttpMethod.GET , requestObject, H);
	}	
}
