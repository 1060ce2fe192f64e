/*
 * Builds a GET path for liking one health tip and passes it to ProtocalScheduler, whose handler
 * later receives a Response holding only a WsResult. The empty Request is forwarded unchanged, so
 * all inputs travel in the path.
 */
package com.vellanex.Ucare.protocal.api.core.tip;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 点赞一个健康贴
 */
public class like {		
	//------------------------------------------------------------
	//
	//					action define
	//
	//-----------------------------------------------------------
	// target
	private static final String target = "/member/api/tip/like";	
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
		// Example: archiveid 7 and tipId 42 give /member/api/tip/like/7/42, with each int appended
		// as a decimal string.
		String action   = target+"/"+archiveid+"/"+tipId;
		ProtocalScheduler.send(action, ProtocalScheduler.HttpMethod.GET , requestObject, H);
	}	
}
