/*
 * Requests a token by POSTing account details to a fixed account-check path through
 * ProtocalScheduler, and the handler receives a WsResult. The class is marked deprecated, so each
 * use draws a compiler warning.
 */
package com.vellanex.Ucare.protocal.api.pmanager.accountcheck;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 获取token
 */
@Deprecated
public class gettoken {		
	//------------------------------------------------------------
	//
	//					action define
	//
	//-----------------------------------------------------------
	// target
	private static final String target = "/pmanager/api/accountcheck/gettoken";	
	//request command
	public static class Request 
	{
		
		public Request()
		{
		}
		/**
		 * It is allocated up front so callers can set fields on AccountInfo straight after
		 * constructing Request.
		 */
		public WsObject.WsAccountInfo AccountInfo=new WsObject.WsAccountInfo();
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
		ProtocalScheduler.send(target, ProtocalScheduler.HttpMethod.POST , requestObject, H);
	}	
}
