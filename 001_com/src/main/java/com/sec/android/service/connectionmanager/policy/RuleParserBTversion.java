/*
 * Reads PolicyDescription.xml from the manager's assets into one string and walks it with an
 * XmlPullParser, pushing each rule into the shared PolicyTable. A policy tag sets the current
 * policy name. A host_buletooth or android_vserion tag sets the current version. Each later
 * wearable_buletooth or available_module tag stores one value under those two plus its own
 * attribute.
 */
package com.sec.android.service.connectionmanager.policy;

import android.content.res.AssetManager;

import com.samsung.android.wms.service.connectionmanager.ConnectionManager;
import com.sec.android.service.connectionmanager.util.DLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RuleParserBTversion extends RuleParser{

	private final static String FILE_NAME = "PolicyDescription.xml";

	private PolicyTable mRuleTable = null;

	public RuleParserBTversion(ConnectionManager context) {

		// This sets the base-class field that startParsing checks before reading.
		mManager = context;
	}

	@Override
	protected String getXMLFileFromAssets(ConnectionManager mcontext) throws IOException{

		AssetManager am = mcontext.getResources().getAssets();

		AssetManager.AssetInputStream ais = (AssetManager.AssetInputStream)am.open(FILE_NAME);
		BufferedReader br = new BufferedReader(new InputStreamReader(ais));

		StringBuilder data = new StringBuilder();
		try{
			String s;
			// readLine strips line breaks, so the lines are joined with no separator. Text split
			// across lines is merged into one run.
			while((s = br.readLine()) != null){
				data.append(s);
			}
		}
		finally{
			// Both streams are closed in finally, so they are released even when reading throws.
			br.close();
			ais.close();
		}
		return data.toString();
	}

	@Override
	protected void pullparserFromXML(String personXMLString) {

		try{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlParser = factory.newPullParser();
				xmlParser.setInput(new StringReader(personXMLString));

				int eventType = xmlParser.getEventType();

				// This state lives across parse events and is never cleared at end tags. A version
				// or policy name carries into later elements until another tag overwrites it.
				String PolicyType = null;
				String WearableDevice = null;
				String valueName = null;

				while(eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

						case XmlPullParser.START_DOCUMENT:
							//make policy table instance object when document is started.
							 mRuleTable = PolicyTable.getInstance();
							break;
						case XmlPullParser.START_TAG:

							String sTag = xmlParser.getName();

							//get the policy type
							if(sTag.equals("policy")){
								PolicyType = xmlParser.getAttributeValue(null, "name");
							}

							//get the host bluetooth version
							if(sTag.equals("host_buletooth")){
								WearableDevice = xmlParser.getAttributeValue(null, "version");
							}
							//get the bluetooth policy
							if((PolicyType != null) && (WearableDevice != null) &&
									sTag.equals("wearable_buletooth")){
								valueName = xmlParser.getAttributeValue(null, "version");
								mRuleTable.pushRuleMap(PolicyType,
										WearableDevice,
										valueName,
										xmlParser.getAttributeValue(null,"value"));
							}

							//get the android API version
							if(sTag.equals("android_vserion")){
								WearableDevice = xmlParser.getAttributeValue(null, "androidAPIVersion");
							}

							//get the module policy
							if((PolicyType != null) && (WearableDevice != null) &&
									sTag.equals("available_module")){
								valueName = xmlParser.getAttributeValue(null, "BLE");
								mRuleTable.pushRuleMap(PolicyType,
										WearableDevice,
										valueName,
										xmlParser.getAttributeValue(null,"value"));
							}

							break;
						case XmlPullParser.END_TAG:
							String eTag = xmlParser.getName();

							// A closing policy tag only logs a warning when no name was seen.
							// Nothing is pushed or reset here.
							if (eTag.equalsIgnoreCase("policy")) {
								if(null == PolicyType) DLog.w_service("RuleParser", "[POLICY] policyName is null");
								}
							break;
					}
					//Move to next element
					eventType = xmlParser.next();
				}
			} catch (Exception e) {
				// Any parse error is printed and ends the walk. Rules pushed before the error stay
				// in the table.
				e.printStackTrace();
			}
	}
}
