/*
 * Defines the parsing sequence. startParsing fetches the XML text through a subclass's
 * getXMLFileFromAssets and hands it to pullparserFromXML. It does nothing while mManager is null.
 */
package com.sec.android.service.connectionmanager.policy;

import com.samsung.android.wms.service.connectionmanager.ConnectionManager;

import java.io.IOException;

public abstract class RuleParser {

	protected ConnectionManager mManager = null;

	protected abstract String getXMLFileFromAssets(ConnectionManager context) throws IOException;
	protected abstract void pullparserFromXML(String personXMLString);

	public void startParsing() {
		// An IOException while reading is swallowed, so this call loads no rules and later lookups
		// fall back to their defaults.
		try {
			if (mManager != null) {
				String personXMLString = getXMLFileFromAssets(mManager);
				pullparserFromXML(personXMLString);
			}
		} catch (IOException io) {

		}
	}
}
