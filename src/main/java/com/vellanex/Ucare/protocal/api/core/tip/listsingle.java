/*
 * Fetches a page of health tips for one archive from the /core base path with a GET built by send
 * and dispatched through ProtocalScheduler. The reply maps to Response, and the tips are read from
 * LIST.HealthTip.
 */
package com.vellanex.Ucare.protocal.api.core.tip;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.util.List;

/**
 * 获取指定用户健康贴。限制条数
 */
public class listsingle {		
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
			public List<WsObject.WsHealthTip> HealthTip;
		}
		
	}
	
	//-----------------------------------------------------------
	//
	//					send
	//
	//-----------------------------------------------------------
	
	public static void send(int archiveid, int type,int pageNum,int size, Request requestObject, ProtocalScheduler.Handler<Response> H)
	{	
		// This uses the same five-segment layout as list: send(5, 2, 1, 15, ...) yields
		// /core/api/tip/list/5/2/1/15, while listshared inserts a source id after the archive.
		String action   = target+"/"+archiveid+"/"+type+"/"+pageNum+"/"+size;
		ProtocalScheduler.send(action, ProtocalScheduler.HttpMethod.GET , requestObject, H);
	}	
}
