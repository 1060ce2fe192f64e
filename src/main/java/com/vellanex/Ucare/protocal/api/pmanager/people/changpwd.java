/*
 * Sends a password change as a PUT of the People object to a fixed path via ProtocalScheduler, and
 * the handler receives a WsResult. The class is marked deprecated.
 */
package com.vellanex.Ucare.protocal.api.pmanager.people;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 修改密码
 */
@Deprecated
public class changpwd {		
	//------------------------------------------------------------
	//
	//					action define
	//
	//-----------------------------------------------------------
	// target
	private static final String target = "/pmanager/api/people/changpwd";	
	//request command
	public static class Request 
	{
		
		public Request()
		{
				
		}
		/**
		 * It is created eagerly so callers can fill its fields right after constructing Request.
		 */
		public WsObject.WsPeople People = new WsObject.WsPeople();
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
	
	public static void send(Request requestObject, ProtocalScheduler.Handler<Response> H)
	{	
		// This call uses PUT, while the other calls here use GET or POST.
		ProtocalScheduler.send(target, ProtocalScheduler.HttpMethod.PUT , requestObject, H);
	}	
}
