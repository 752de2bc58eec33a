package com.samsung.android.wms.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Formatter;

/**
 * Util class to convert byte size to another multiple unit. Please note that byte unit 1024 byte = 1 KB is used in this class.
 * 
 */
public final class ByteUnitConverter {

	/**
	 * CANNOT be instantiated.
	 */
	private ByteUnitConverter() {
	}

	/**
	 * Converts byte size to value in desired unit.
	 * 
	 * @param sizeInBytes byte size
	 * @param desiredUnit desired unit to convert
	 * @return converted value
	 */
	public static long convert(long sizeInBytes, Unit desiredUnit) {
		// Integer division truncates: 1536 bytes to KILOBYTE gives 1.
		return desiredUnit.convert(sizeInBytes);
	}

	/**
	 * Converts value in other unit to value in desired unit.
	 * 
	 * @param srcSize size of source unit
	 * @param srcUnit source unit
	 * @param desiredUnit desired unit to convert
	 * @return converted value
	 */
	public static long convert(long srcSize, Unit srcUnit, Unit desiredUnit) {
		// toByte multiplies in long arithmetic, which wraps silently past about 8.6e9 GB.
		return desiredUnit.convert(srcUnit.toByte(srcSize));
	}

	/**
	 * Converts value in other unit to value in desired unit with rounded precision.
	 * 
	 * @param srcSize size of source unit
	 * @param srcUnit source unit
	 * @param desiredUnit desired unit to convert
	 * @param precision precision - If calculated value has long decimal parts(i.e. 0.162723 KB), round to this precision
	 * @return converted value
	 */
	public static BigDecimal convertPrecisely(long srcSize, Unit srcUnit, Unit desiredUnit, Precision precision) {
		// HALF_UP applies to the exact binary value of the double, so a value printed as 2.675 can
		// round to 2.67.
		return precision.adjust(desiredUnit.convertAsDouble(srcUnit.toByte(srcSize)), RoundingMode.HALF_UP);
	}

	/**
	 * Finds biggest unit which can represent given byte size without zero digit. If given byte size is too small to be represented by
	 * other than byte unit, return byte unit.<b/>
	 * For example, find biggest unit representing 3220 bytes will return {@link Unit#KILOBYTE}, because 3220 / 1024 = 3, 3220 % 1024 = 148.
	 * <b/>
	 * For example, find biggest unit representing 10 bytes will return {@link Unit#BYTE}, because 10 / 1024 = 0.
	 * 
	 * @param sizeInBytes byte size
	 * @return One of {@link Unit}
	 */
	public static Unit biggestUnitOf(long sizeInBytes) {
		// Long.MIN_VALUE stays negative under abs, so it falls through to BYTE, as does 0.
		sizeInBytes = Math.abs(sizeInBytes);
		Unit[] units = Unit.values();
		// Scans from the last constant down, so Unit must stay declared in ascending size.
		for (int i = units.length - 1; i >= 0; i--) {
			if (units[i].canRepresent(sizeInBytes)) {
				return units[i];
			}
		}

		return Unit.BYTE;
	}

	/**
	 * Converts a given byte size to String with smartly suggested unit.
	 * 
	 * @param sizeInBytes given size of source
	 * @return result string, which will have smartly suggested unit
	 */
	public static String toStringAsBiggestUnit(long sizeInBytes) {
		return biggestUnitOf(sizeInBytes).toString(sizeInBytes, Unit.BYTE);
	}

	/**
	 * Converts a given byte size to String with smartly suggested unit and its precision.
	 * 
	 * @param sizeInBytes given size of source
	 * @param precision precision - If calculated value has long decimal parts(i.e. 0.162723 KB), round to this precision
	 * @return result string, which will have smartly suggested unit
	 */
	public static String toStringAsBiggestUnit(long sizeInBytes, Precision precision) {
		// E.g. 3220 bytes with TENTH gives "3.1 KB", since 3220 / 1024 is about 3.14.
		return biggestUnitOf(sizeInBytes).toString(sizeInBytes, Unit.BYTE, precision);
	}

	/**
	 * Writes "0x" and then each of the first length bytes as two hex digits, e.g. {10, -1} with
	 * length 2 gives "0x 0a ff". A null buffer or zero length gives "". Any exception, such as
	 * length beyond the array, also leaves "".
	 */
	public static String bytesToHexString (byte[] buffer, int length) {

        String s = "";
        
        if(buffer != null && length != 0) {
			try { 
			    final StringBuilder buf = new StringBuilder(buffer.length * 2); 
			    
			    try (Formatter f = new Formatter(buf)) { 
					f.format("0x"); 
					for (int i = 0; i < length; i++) { 
					    f.format(" %02x", buffer[i]); 
					} 
			    } 
			    
			    s = buf.toString(); 
			    
			} catch (Exception e){
			    e.printStackTrace();
			}
		}
        return s;
    }
	
	/**
	 * Unit of byte size.
	 */
	public enum Unit {

		BYTE(1L, "B"), //
		KILOBYTE(1024, "KB"), //
		/**
		 * Relies on KILOBYTE being declared first: 1024 * 1024 = 1048576.
		 */
		MEGABYTE(KILOBYTE.mByteBase * KILOBYTE.mByteBase, "MB"), //
		GIGABYTE(MEGABYTE.mByteBase * KILOBYTE.mByteBase, "GB");

		private final String mString;
		private final long mByteBase;

		private Unit(long byteUnit, String unitString) {
			mByteBase = byteUnit;
			mString = unitString;
		}

		private long toByte(long sizeInUnit) {
			return mByteBase * sizeInUnit;
		}

		private long convert(long sizeInBytes) {
			return sizeInBytes / mByteBase;
		}

		private double convertAsDouble(long sizeInBytes) {
			return sizeInBytes / (double) mByteBase;
		}

		/**
		 * Whether this unit can represent given byte size or not. If given byte size can be divided by this unit and has quotient, then it can represent.
		 */
		public boolean canRepresent(long sizeInBytes) {
			// True only from one whole unit up, e.g. KILOBYTE accepts 1024 but not 1023.
			return sizeInBytes / mByteBase > 0;
		}

		@Override
		public String toString() {
			return mString;
		}

		public String toString(long srcSize, Unit srcUnit) {
			return toString(convert(srcUnit.toByte(srcSize)));
		}

		public String toString(long srcSize, Unit srcUnit, Precision precision) {
			return toString(precision.adjust(convertAsDouble(srcUnit.toByte(srcSize)), RoundingMode.HALF_UP));
		}

		public String toString(long size) {
			return size + " " + mString;
		}

		public String toString(BigDecimal size) {
			return size + " " + mString;
		}
	}

	/**
	 * Precision of floating point number.
	 */
	public enum Precision {

		ZERO(0), //
		TENTH(1), //
		HUNDREDTH(2), //
		THOUSANDTH(3);

		private final int mScale;

		private Precision(int scale) {
			mScale = scale;
		}

		private BigDecimal adjust(double value, RoundingMode roundingMode) {
			return new BigDecimal(value).setScale(mScale, roundingMode);
		}
	}
}
