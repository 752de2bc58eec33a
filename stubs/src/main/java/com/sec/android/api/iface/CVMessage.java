/*
 * Stand-in for com.sec.android.api.iface.CVMessage, the message of the vendor connection-manager
 * interface: a Parcelable carrying a message type, a command or event id, a message id, a Bundle
 * and a reply Messenger, sent inside Bundles and through Messengers. Only the members the app
 * calls are here.
 */
package com.sec.android.api.iface;

import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public class CVMessage implements Parcelable {
    private int mMsgType;
    private int mCmdID;
    private long mMsgID;
    private Bundle mBundle;
    private Messenger mMessenger;

    public CVMessage() {
    }

    public CVMessage(int msgType, int cmdID, Bundle bundle) {
        mMsgType = msgType;
        mCmdID = cmdID;
        mBundle = bundle;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(int msgType) {
        mMsgType = msgType;
    }

    public int getCmdID() {
        return mCmdID;
    }

    public void setCmdID(int cmdID) {
        mCmdID = cmdID;
    }

    public long getMsgID() {
        return mMsgID;
    }

    public void setMsgID(long msgID) {
        mMsgID = msgID;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Messenger getMessenger() {
        return mMessenger;
    }

    public void setMessenger(Messenger messenger) {
        mMessenger = messenger;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMsgType);
        dest.writeInt(mCmdID);
        dest.writeLong(mMsgID);
        dest.writeBundle(mBundle);
        Messenger.writeMessengerOrNullToParcel(mMessenger, dest);
    }

    public static final Creator<CVMessage> CREATOR = new Creator<CVMessage>() {
        @Override
        public CVMessage createFromParcel(Parcel source) {
            CVMessage message = new CVMessage();
            message.mMsgType = source.readInt();
            message.mCmdID = source.readInt();
            message.mMsgID = source.readLong();
            message.mBundle = source.readBundle(CVMessage.class.getClassLoader());
            message.mMessenger = Messenger.readMessengerOrNullFromParcel(source);
            return message;
        }

        @Override
        public CVMessage[] newArray(int size) {
            return new CVMessage[size];
        }
    };
}
