/*
 * Fetches a page of health tips addressed by two archive ids, a type, a page number and a page
 * size, all as GET path segments sent through ProtocalScheduler. It shares its base path with
 * listsingle but adds a second archive id, and the reply maps to LIST.HealthTip.
 */
package com.vellanex.Ucare.protocal.api.core.tip;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

/**
 * 获取分享的健康贴。限制条数
 */
public class listshared {		
	//------------------------------------------------------------
	//
	//					action define
	//
	//-----------------------------------------------------------
	// target
	private static final String target = "/core/api/tip/list";	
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
		
		public Root LIST;
		
		public static class Root
		{
			/**
			 * This field is a package-private array, not a public List as in the sibling list
			 * classes, so code outside this package cannot read it directly.
			 */
			WsObject.WsHealthTip[] HealthTip;
		}
		
	}
	
	//-----------------------------------------------------------
	//
	//					send
	//
	//-----------------------------------------------------------
	
	public static void send(int archiveid, int srcArchiveId, int type,int pageNum,int size, Request requestObject, ProtocalScheduler.Handler<Response> H)
	{	
		// Example: send(3, 9, 1, 0, 10, ...) yields /core/api/tip/list/3/9/1/0/10, which is six
		// segments where listsingle builds five.
		String action   = target+"/"+archiveid+"/"+srcArchiveId+"/"+type+"/"+pageNum+"/"+size;
		ProtocalScheduler.send(action, ProtocalScheduler.HttpMethod.GET , requestObject, H);
	}	
}
