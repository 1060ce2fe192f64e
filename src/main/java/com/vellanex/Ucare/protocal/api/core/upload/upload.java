/*
 * Uploads a file by POSTing a Request whose single File field is the payload to a fixed path
 * through ProtocalScheduler. The handler then gets a Response carrying a WsResult.
 */
package com.vellanex.Ucare.protocal.api.core.upload;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.io.File;

/**
 * 上传一个文件
 */
public class upload {		
	//------------------------------------------------------------
	//
	//					action define
	//
	//-----------------------------------------------------------
	// target
	private static final String target = "/member/api/upload";	
	//request command
	public static class Request 
	{
		
		public Request()
		{
				
		}
		
		/**
		 * This stays null unless the caller assigns it before send, and ProtocalScheduler decides
		 * how it goes on the wire.
		 */
		public File file;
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
		// No path parameters are appended here, unlike the tip calls, so the target is sent as it
		// is.
		ProtocalScheduler.send(target, ProtocalScheduler.HttpMethod.POST , requestObject, H);
	}	
}
