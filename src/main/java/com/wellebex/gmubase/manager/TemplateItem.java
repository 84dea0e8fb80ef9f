/*
 * Holds one template entry: a GMU name fixed at construction, a class name that can be changed
 * later, a Bundle created once per item and an optional JSON argument, all exposed through plain
 * accessors.
 */
package com.wellebex.gmubase.manager;

import android.os.Bundle;

import org.json.JSONObject;

public class TemplateItem {
	private final String gmuname;
	private String classname;
	private final Bundle bundle;
	private JSONObject argument;
	public TemplateItem(String gmuname){
		this.gmuname = gmuname;
		this.bundle = new Bundle();
	}
	
	public TemplateItem(String gmuname,String classname){
		this(gmuname);
		this.classname = classname;
	}
	
	public String getClassname(){
		return classname; 
	}
	
	public void setClassname(String classname){
		this.classname = classname; 
	}
	
	
	/**
	 * Returns the same Bundle each time, so callers add extras to it in place.
	 */
	public Bundle getBundle(){
		return bundle;
	}
	
	public String getName(){
		return gmuname;
	}
	
	 public JSONObject getArgument() {
	        return argument;
	    }

	    public void setArgument(JSONObject argument) {
	        this.argument = argument;
	    }
}
