package com.samsung.android.sdk.cup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One command between ScupService and a CUP app over IcupIPCInterface / IcupIPCCallback: a
 * command code, the sending package and a data block (null when there is none).
 */
public class ScupIPCCommand implements Parcelable
{
    private int mCommand;
    private String mPackageName;
    private byte[] mData;

    public ScupIPCCommand()
    {
    }

    /** Keeps the first length bytes of data. */
    public ScupIPCCommand(int command, byte[] data, int length)
    {
        mCommand = command;
        setData(data, length);
    }

    private ScupIPCCommand(Parcel in)
    {
        mCommand = in.readInt();
        mPackageName = in.readString();
        mData = in.createByteArray();
    }

    public int getCommand()
    {
        return mCommand;
    }

    public void setCommand(int command)
    {
        mCommand = command;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public void setPackageName(String packageName)
    {
        mPackageName = packageName;
    }

    public byte[] getData()
    {
        return mData;
    }

    /** Keeps a copy of the first length bytes of data; a null data clears it. */
    public void setData(byte[] data, int length)
    {
        if (data == null)
        {
            mData = null;
            return;
        }
        mData = new byte[length];
        System.arraycopy(data, 0, mData, 0, length);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mCommand);
        dest.writeString(mPackageName);
        dest.writeByteArray(mData);
    }

    public static final Parcelable.Creator<ScupIPCCommand> CREATOR = new Parcelable.Creator<ScupIPCCommand>()
    {
        public ScupIPCCommand createFromParcel(Parcel in)
        {
            return new ScupIPCCommand(in);
        }

        public ScupIPCCommand[] newArray(int size)
        {
            return new ScupIPCCommand[size];
        }
    };
}
