/*
 * Process-wide registry of VerificationFactory instances keyed by a type string. Callers register
 * factories with addVerifyFactory. getVerificationFactory returns a registered factory, or else
 * creates the class named by the static defaultFactoryName by reflection and caches it. Both
 * instance methods synchronize on the single shared instance, so map access through them is
 * serialized.
 */
package com.ls.artemis.customer.account1.service;

import java.util.HashMap;
import java.util.Map;

public class VerificationProvider {
	private static VerificationProvider _instance;
	private Map<String,VerificationFactory> verificationFactorys=new HashMap<String,VerificationFactory>();
	/**
	 * Fully qualified class name used on a lookup miss; it must be set before the first miss.
	 */
	public static String defaultFactoryName  = ""; 
	public static synchronized VerificationProvider getInstance() {
		if (_instance == null) {
			_instance = new VerificationProvider();
		}
		return _instance;
	}

	private String getDefaultFactoryName(){
	   return VerificationProvider.defaultFactoryName;	
	} 
	public synchronized VerificationFactory getVerificationFactory(String name) throws Exception{
		VerificationFactory verificationFactory=this.verificationFactorys.get(name);
		if(verificationFactory!=null)
			return verificationFactory;
		name=this.getDefaultFactoryName();
		// The class needs a public no-argument constructor, and loading or instantiation errors
		// propagate to the caller. The new instance is stored under the default class name.
		verificationFactory=(VerificationFactory)Class.forName(name).newInstance();
		this.verificationFactorys.put(name, verificationFactory);
		return verificationFactory;
	}
	
	public synchronized void addVerifyFactory(String type,VerificationFactory verifyFactory){
		this.verificationFactorys.put(type, verifyFactory);
	}
}
