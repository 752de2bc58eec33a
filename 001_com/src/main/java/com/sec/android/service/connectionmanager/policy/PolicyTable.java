/*
 * Stores policy values in a HashMap under a composite string key built from a policy type and two
 * version strings. RuleParserBTversion writes entries with pushRuleMap, and PolicyDecision reads
 * them with getPolicyRuleTable through the instance that getInstance creates on its first call.
 * Both paths build the key with createKeyString, so a lookup hits only when the same three strings
 * were pushed.
 */
package com.sec.android.service.connectionmanager.policy;

import com.sec.android.service.connectionmanager.util.DLog;

import java.util.HashMap;
import java.util.Iterator;

public class PolicyTable {

	private HashMap<String,String>mRuleMap;
	private static PolicyTable pInstance = null;

	public PolicyTable(){

		createRuleTableMap();
	}
	public void createRuleTableMap(){

		if(mRuleMap == null)
			mRuleMap = new HashMap<String,String>();
	}
	public void pushRuleMap(String valueName,String wearableVersion,String androidVersion,String value){


		if(mRuleMap != null){
			String key = createKeyString(valueName,wearableVersion,androidVersion);
			// Pushing a key that already exists replaces the earlier value, so the last matching
			// XML row wins.
			mRuleMap.put(key, value);
		}
	}
	private String createKeyString(String valueName,String wearableVertion,String androidVersion){

		// Each part is followed by its length. For example, ("BLE","4","18") gives "BLE3" + "41" +
		// "182" = "BLE341182". A null part throws NullPointerException on length().
		String keyString = valueName+valueName.length();
				keyString += wearableVertion+wearableVertion.length();
				keyString += androidVersion+androidVersion.length();
		return keyString;
	}
	public static PolicyTable getInstance(){

		if(pInstance == null)
			pInstance = new PolicyTable();

		return pInstance;
	}

	public String getPolicyRuleTable(String wearableVertion,String androidVersion,String PolicyType){

		String policyTable = null;
		// The policy type goes first so the key matches pushRuleMap, where the policy name is the
		// first part.
		String Key = createKeyString(PolicyType,wearableVertion,androidVersion);

		 if(Key != null){
			 policyTable = mRuleMap.get(Key);
		 }
		 return policyTable;
	}
	public void printPolicy(){

		  // HashMap iteration order is unspecified, so the logged entries come out in no fixed
		  // order.
		  Iterator < String > keyIterator = mRuleMap.keySet().iterator();
		  while(keyIterator.hasNext()){

		   String key = keyIterator.next();

		   DLog.d_service("PolicyTable","[POLICY] --------------------Parseing Data start---------------------------");
		   DLog.d_service("PolicyTable","[POLICY] Policy key is "+ key);
		   DLog.d_service("PolicyTable","[POLICY] Policy value is "+ mRuleMap.get(key));
		   DLog.d_service("PolicyTable"," ");
		  }
	}
}
