/*
 * Base for health messages: fixes the category to Health and requires subclasses to encode
 * themselves and decode received bytes into their own fields.
 */
package com.samsung.android.wms.dataprotocol;

import com.samsung.android.wms.data.WingtipAppName;

public abstract class AbstractHealthProtocol extends AbstractDataProtocol {
	AbstractHealthProtocol() {
		super(WingtipAppName.Health);
	}
	
	public abstract byte[] getByteArray();
	public abstract void getDataStructure(byte[] data);
}
