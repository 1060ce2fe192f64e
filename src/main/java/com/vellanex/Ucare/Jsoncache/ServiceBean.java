/*
 * Holds one cached JSON string under an id that defaults to "1".
 */
package com.vellanex.Ucare.Jsoncache;

public class ServiceBean {
	public String id = "1";
	public String json;
	
}
