/*
 * A typed key-value bag used as request data. Each value type has its own map, so one key can hold
 * an int, a string and so on side by side. The push overload is picked by the static type of the
 * value. Getters for primitives return the caller's default when the key is absent. getString and
 * getObject return null, which cannot be told apart from a stored null.
 */
package data;

import interfaces.BaseRequestData;

import java.util.HashMap;

public class CVarContainer extends BaseRequestData{

	HashMap<String,Integer> ints = new HashMap<String,Integer>();
	HashMap<String,Float> floats = new HashMap<String,Float>();
	HashMap<String,Boolean> bools = new HashMap<String,Boolean>();
	HashMap<String,String> strings = new HashMap<String,String>();
	HashMap<String,Object> objs = new HashMap<String,Object>();
	
	public CVarContainer(){
		super();
	}

	/**
	 * These constructors leave requestType at the base class value and store one entry, through
	 * the push overload that matches the parameter type.
	 */
	public CVarContainer(String key,int val) {
        super();
		push(key,val);
	}
	
	public CVarContainer(String key,float val) {
	    super();
		push(key,val);
	}
	
	public CVarContainer(String key,String val) {
	    super();
		push(key,val);
	}
	
	public CVarContainer(String key,boolean val) {
	    super();
		push(key,val);
	}
	
	public CVarContainer(String key,Object val) {
	    super();
		push(key,val);
	}
	
	/**
	 * Sets only the request type; all maps start empty.
	 */
	public CVarContainer(int requestType){
		this.requestType = requestType;
	}

	public CVarContainer(int requestType,String key,String val) {
		this.requestType = requestType;
		push(key,val);
	}
	
	public void push(String key,int val){
		ints.put(key,val);
	}
	
	public void push(String key,float val){
		floats.put(key,val);
	}
	
	public void push(String key,boolean val){
		bools.put(key,val);
	}
	
	public void push(String key,String val){
		strings.put(key,val);
	}
	
	public void push(String key,Object val){
		objs.put(key,val);
	}
	
	/**
	 * The default is used only when the key is absent. A stored value is always returned, even if
	 * it equals the default.
	 */
	public int getInt(String key,int def){
		if(ints.containsKey(key))return ints.get(key);
		else return def;
	}
	
	public float getFloat(String key,float def){
		if(floats.containsKey(key))return floats.get(key);
		else return def;
	}
	
	public boolean getBool(String key,boolean def){
		if(bools.containsKey(key))return bools.get(key);
		else return def;
	}
	
	public String getString(String key){
		if(strings.containsKey(key))return strings.get(key);
		else return null;
	}
	
	public Object getObject(String key){
		if(objs.containsKey(key))return objs.get(key);
		else return null;
	}
}
