/*
 * Collects a partition table that arrives in chunks, splits it into fixed-size entries and finds
 * an entry by name. Callers append chunks with set, call parse once the table is complete, and
 * then call findPartition; the getters return fields of the entry it selects in mCurrent.
 */
package com.samsung.android.wms.service.communication.update;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

public class PitInfo
{
    final static String TAG = "PitInfo";
    final static int PKT_DUMP_SIZE = 500;
    public byte[] mData = new byte[4096];
    public Vector<Partition> mPartitions = new Vector<PitInfo.Partition>();
    int mCurrent = 0;
    int mSize = 0;
    
    public class Partition
    {
        public int mImageType;
        public int mDeviceType;
        public int mPartitionID;
        public int mFileNameOffset;
    }
    
    /**
     * Drops the first byte of each chunk and appends the rest. For example, with mSize 0 a 10-byte
     * chunk fills mData[0..8] and sets mSize to 9. Any chunk for which mSize plus its length
     * reaches 4096 is ignored.
     */
    public void set(byte[] data)
    {
        if(mSize + data.length < 4096)
        {
            System.arraycopy(data, 1, mData, mSize, data.length - 1);
            mSize = mSize+data.length-1;
        }
    }
    
    public void parse()
    {
        ByteBuffer buff = ByteBuffer.wrap(mData);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.getInt();//skip magic
        
        int partitionCount = buff.getInt();
        buff.position(28);//12(magic = 4, uknown = 4, partition count = 4), heading size = 16
        Log.d(TAG, "partition count: "+partitionCount);
        // Reads at most 28 entries, whatever count the header gives.
        if(partitionCount > 28)
        {
            partitionCount = 28;
        }
        mPartitions.clear();
        for(int i=0;i<partitionCount;++i)
        {
            // Entries lie 132 bytes apart after the 28-byte header, and each name starts 68 bytes
            // into its entry; for i = 2 the entry is at 292 and its name at 360.
            buff.position(28 + 132*i);
            
            Partition partition = new Partition();
            partition.mImageType = buff.getInt();
            partition.mDeviceType = buff.getInt();
            partition.mPartitionID = buff.getInt();
            
            partition.mFileNameOffset = 28+132*i+68;
            mPartitions.add(partition);
        }
        // With mSize reset, the next set calls write a new table from the start of mData.
        mSize = 0;
    }
    
    /**
     * Compares name with each entry's name for up to 100 bytes. A match needs both to have a zero
     * byte at the same index, and it stores that entry's index in mCurrent.
     */
    public boolean findPartition(byte[] name)
    {
        for(int i=0 ;i<mPartitions.size() ; ++i)
        {
            int offset = mPartitions.get(i).mFileNameOffset;

            for(int j=0;j<100;++j)
            {
                if(name[j] == 0 && mData[offset+j] == 0)
                {
                    mCurrent = i;
                    return true;
                }
                else if(name[j] != mData[offset+j])
                {
                    break;
                }
            }
        }
        Log.e(TAG, "Fail to find"+name.toString());
        return false;
    }

    /**
     * Reads the entry chosen by the last successful findPartition, or entry 0 if none has
     * succeeded.
     */
    public int getImageType()
    {
        return mPartitions.get(mCurrent).mImageType;
    }

    public int getDeviceType()
    {
        return mPartitions.get(mCurrent).mDeviceType;
    }

    public int getPartitionID()
    {
        return mPartitions.get(mCurrent).mPartitionID;
    }
}
