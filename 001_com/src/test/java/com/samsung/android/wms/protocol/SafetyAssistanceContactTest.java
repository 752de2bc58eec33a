/*
 * Checks that a SafetyAssistanceContact keeps its fields through toJSONObject, JSON text and the
 * JSON constructor, and through a Parcel, comparing results as JSON text. A null name is left out
 * of the JSON, while JSON lacking an id makes the constructor throw JSONException.
 */
package com.samsung.android.wms.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.samsung.android.wms.protocol.StatusProtocol.SafetyAssistanceContact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafetyAssistanceContactTest {

    @Test
    public void contactSurvivesTheStoredJsonTextAndTheParcel() throws JSONException {
        SafetyAssistanceContact contact = new SafetyAssistanceContact("1700000000000", "Mum", "+4930123");
        JSONArray stored = new JSONArray();
        stored.put(contact.toJSONObject());

        // Goes through the array's text form and back, as a stored list would be read.
        SafetyAssistanceContact loaded = new SafetyAssistanceContact(new JSONArray(stored.toString()).getJSONObject(0));
        assertEquals("1700000000000", loaded.getId());
        // Comparing the JSON text covers every field written, not just the id.
        assertEquals(contact.toJSONObject().toString(), loaded.toJSONObject().toString());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(contact, 0);
        // Rewinding to 0 makes the read start at the parcelable just written.
        parcel.setDataPosition(0);
        // The class loader lets readParcelable find the class's CREATOR.
        SafetyAssistanceContact unparcelled = parcel.readParcelable(SafetyAssistanceContact.class.getClassLoader());
        parcel.recycle();
        assertEquals(contact.toJSONObject().toString(), unparcelled.toJSONObject().toString());
    }

    @Test
    public void missingNameStaysMissingButMissingIdIsRejected() throws JSONException {
        SafetyAssistanceContact noName = new SafetyAssistanceContact(
                new JSONObject(new SafetyAssistanceContact("7", null, "112").toJSONObject().toString()));
        assertEquals("7", noName.getId());
        // opt returns null only when the key is absent, so the null name was not written as a key.
        assertNull(noName.toJSONObject().opt("name"));

        try {
            new SafetyAssistanceContact(new JSONObject("{\"name\":\"Mum\",\"phone\":\"112\"}"));
            // Reached only if the constructor accepted JSON with no id.
            fail("a stored entry without id must fail the load");
        } catch (JSONException expected) {
        }
    }
}
