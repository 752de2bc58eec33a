/*
 * Builds and sends fixed-size request packets for the firmware transfer. Each request is a code
 * (RQT_INIT, RQT_PIT, RQT_XMIT or RQT_CLOSE) with a sub-code and up to nine integer arguments.
 * ReqBox serializes it into a 1024-byte little-endian block that goes to the connection's
 * sendFotaData, and ResBox decodes the status and acknowledgement integers of a reply.
 */
package com.samsung.android.wms.service.communication.update;

import com.samsung.android.wms.service.communication.DataExchangeManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UpdateProtocol {
   static final int RQT_INIT = 100;
   static final int RQT_PIT = 101;
   static final int RQT_XMIT = 102;
   static final int RQT_CLOSE = 103;
  
   static final int RQT_INIT_DATA_TARGET = 0; 
   static final int RQT_INIT_DATA_RESETTIME= 1;
   static final int RQT_INIT_DATA_TOTALSIZE = 2; /* 4 bytes Little Endian */
   static final int RQT_INIT_DATA_OEMSTATE = 3; /* 4 bytes Little Endian */
   static final int RQT_INIT_DATA_NOOEMCHECK = 4; /* 4 bytes Little Endian */
   static final int RQT_INIT_DATA_PACKETSIZE = 5; /* 4 bytes Little Endian */
   static final int RQT_INIT_DATA_XMITSIZE = 6; /* 4 bytes Little Endian */
   static final int RQT_INIT_DATA_NANDERASEALL = 7; /* 4 bytes Little Endian */
   static final int RQT_INIT_DATA_TFLASH = 8; /* 4 bytes Little Endian */
   static final int RQT_INIT_DATA_SALESCODE = 9; /* 4 bytes Little Endian */

   static final int RQT_PIT_DATA_SET = 0; /* Set PIT Data */
   static final int RQT_PIT_DATA_GET = 1; /* ACK=Get PIT Size */
   static final int RQT_PIT_DATA_START= 2; /* ACK=Get PIT Data */
   static final int RQT_PIT_DATA_COMPLETE = 3;

   static final int RQT_XMIT_DATA_DOWNLOAD= 0;
   static final int RQT_XMIT_DATA_DUMP= 1;
   static final int RQT_XMIT_DATA_START= 2;
   static final int RQT_XMIT_DATA_COMPLETE= 3;
   static final int RQT_XMIT_DATA_SMD = 4;
  
   static final int RQT_CLOSE_DATA_END= 0;
   static final int RQT_CLOSE_DATA_REBOOT= 1;
  
   /**
    * Bytes per data packet, 62 * 1024 = 63488; reads, checksum spans and rounded announced sizes
    * are all measured in this unit.
    */
   static final int PACKET_SIZE= (62*1024);

   /**
    * Field order is wire order: nRqt, nRqtData, then nData0 through nData8 as consecutive 4-byte
    * integers.
    */
   public static class ReqBox {
	   int nRqt;
	   int nRqtData;
	   int nData0;
	   int nData1;
	   int nData2;
	   int nData3;
	   int nData4;
	   int nData5;
	   int nData6;
	   int nData7;
	   int nData8;

	   /**
	    * Clears every field so a reused ReqBox carries no arguments left from the previous
	    * request.
	    */
	   public void init() {
		   nRqt = 0;
		   nRqtData = 0;
		   nData0 = 0;
		   nData1 = 0;
		   nData2 = 0;
		   nData3 = 0;
		   nData4 = 0;
		   nData5 = 0;
		   nData6 = 0;
		   nData7 = 0;
		   nData8 = 0;
	   }

	   /**
	    * Writes the 11 fields as little-endian ints, then 245 zero ints, filling all 256 ints of
	    * the 1024-byte buffer; the buffer is returned with its position at the end.
	    */
	   public ByteBuffer getBuffer() {
		   ByteBuffer buff;
		   
		   buff = ByteBuffer.allocate(1024);
		   buff.order(ByteOrder.LITTLE_ENDIAN);
		   
		   buff.putInt(nRqt);
		   buff.putInt(nRqtData);
		   buff.putInt(nData0);
		   buff.putInt(nData1);
		   buff.putInt(nData2);
		   buff.putInt(nData3);
		   buff.putInt(nData4);
		   buff.putInt(nData5);
		   buff.putInt(nData6);
		   buff.putInt(nData7);
		   buff.putInt(nData8);

		   for (int i = 11; i < 256; ++i) {
			   buff.putInt(0);
		   }
		   
		   return buff;
	   }
   }

   public static class ResBox {
	   public int nRes;
	   public int nAck;

	   /**
	    * Skips the first reply byte, then reads nRes from bytes 1-4 and nAck from bytes 5-8 as
	    * little-endian ints; a reply shorter than 9 bytes throws BufferUnderflowException.
	    */
	   public void parse(byte[] buff) {
		   ByteBuffer inBuff;
		   
		   inBuff = ByteBuffer.wrap(buff);
		   inBuff.order(ByteOrder.LITTLE_ENDIAN);
		   
		   inBuff.get();
		   nRes = inBuff.getInt();
		   nAck = inBuff.getInt();
	   }
   }

   /**
    * Sends a request with only the code and sub-code set; each overload returns true whatever
    * sendFotaData does.
    */
   public static boolean request(
		   DataExchangeManager connection,
		   int request,
		   int subRequest) {
	   
	   ReqBox req = new ReqBox();
	   req.init();
	   
	   req.nRqt = request;
	   req.nRqtData = subRequest;
	   
	   connection.sendFotaData(req.getBuffer());
	   
	   return true;
   }

   public static boolean request(
		   DataExchangeManager connection,
		   int request,
		   int subRequest,
		   int argument0) {
	   
	   ReqBox req = new ReqBox();
	   req.init();
	   
	   req.nRqt = request;
	   req.nRqtData = subRequest;
	   req.nData0 = argument0;
	   
	   connection.sendFotaData(req.getBuffer());
      
	   return true;
   }

   /**
    * Sends a caller-filled ReqBox as is, for requests needing more than one argument.
    */
   public static boolean request(
		   DataExchangeManager connection,
		   ReqBox req) {

	   connection.sendFotaData(req.getBuffer());
	   
	   return true;
   }
}
