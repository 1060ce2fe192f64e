/*
 * Requests one page of health tips for an archive with a GET whose path holds the archive id,
 * type, page number and page size. ProtocalScheduler sends it and hands the parsed Response to the
 * caller's handler, where the tips sit under LIST.HealthTip.
 */
package com.vellanex.Ucare.protocal.api.core.tip;

import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;

import java.io.Serializable;
import java.util.List;

/**
 * 获取所有健康贴。限制条数
 */
public class list {		
	//------------------------------------------------------------
	//
	//					action define
	//
	//-----------------------------------------------------------
	// target
	private static final String target = "/member/api/tip/list";	
	//request command
	public static class Request 
	{
		
		public Request()
		{
				
		}
	}
	
	//response command
	public static class Response implements Serializable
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
		// The segment order is archive, type, page, size, so send(3, 1, 2, 20, ...) yields
		// /member/api/tip/list/3/1/2/20.
		String action   = target+"/"+archiveid+"/"+type+"/"+pageNum+"/"+size;
		ProtocalScheduler.send(action, ProtocalScheduler.HttpMethod.GET , requestObject, H);
	}	
}
