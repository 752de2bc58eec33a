/*
 * Answers link-feature policy queries from rules loaded from XML. init builds a Bluetooth-version
 * rule parser for the manager, runs it, and then takes the shared PolicyTable that the parser
 * fills. Both getPolicy overloads then read that table. If init has not run, mRuleTable stays
 * null: the version overload returns DISABLE and the other overload returns null.
 */
package com.sec.android.service.connectionmanager.policy;

import android.os.Build;

import com.samsung.android.wms.service.connectionmanager.ConnectionManager;
import com.sec.android.service.connectionmanager.util.DLog;

public final class PolicyDecision {

	private static String TAG = "PolicyDecision";

	private static PolicyDecision pInstance = null;
	private RuleParserBTversion mRuleParser = null;
	private PolicyTable mRuleTable = null;

	public void init(ConnectionManager mcontext){
		mRuleParser = new RuleParserBTversion(mcontext);
		loadRulePaser();
	}

	public static PolicyDecision getInstance(){

		if(pInstance == null)
			pInstance = new PolicyDecision();

		return pInstance;
	}

	private void loadRulePaser(){

		if(mRuleParser != null)
			mRuleParser.startParsing();

		mRuleTable = PolicyTable.getInstance();
	}


	//for bluetooth version
	public String getPolicy(int policyVersion,String runningModule,String policyType){

		// DISABLE is the result if init never ran. It is also replaced by the fallback below when
		// the lookup finds no rule.
		String mLinkFeature = PolicyType.RESULT_DISABLE;

		if(mRuleTable != null)
			mLinkFeature = mRuleTable.getPolicyRuleTable(String.valueOf(policyVersion), runningModule, policyType);

		if(mLinkFeature == null){
			// Example: with no matching rule, a policyVersion of 18 (JELLY_BEAN_MR2) or higher
			// gives ENABLE, while 17 gives DISABLE.
			if(policyVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				mLinkFeature = PolicyType.RESULT_ENABLE;
			else
				mLinkFeature = PolicyType.RESULT_DISABLE;
			DLog.d_service(TAG,"[POLICY] apply default policy : version is "+policyVersion+"=>"+mLinkFeature);
		}

		return mLinkFeature;
	}

	public String getPolicy(String hostLinkFeature, String wearableLinkFeature, String policyType){

		// Unlike the version overload, there is no default here: a missing rule or an unloaded
		// table yields null.
		String mLinkFeature = null;

		if(mRuleTable != null)
			mLinkFeature = mRuleTable.getPolicyRuleTable(hostLinkFeature, wearableLinkFeature, policyType);

		return mLinkFeature;
	}
}
