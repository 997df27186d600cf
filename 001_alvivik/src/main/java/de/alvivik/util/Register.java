/*
 * Validates a 40-byte licence key against a product name, version, email and registration name,
 * and reports validity, trial status, expiry, days left and licensed quantity in a Result.
 * checkKey scatters the key bytes back into a 20-byte masked digest, a 12-byte field block and an
 * 8-byte timestamp, and reads the expiry date and quantity from the field block. It then
 * recomputes a SHA-1 digest over the strings and both blocks. It masks that digest with a
 * pseudo-random stream from mult and rnd, seeded from the timestamp through the shared static
 * seed, and requires it to equal the key's digest bytes; a key that passes is still compared
 * against a blocked list.
 */
package de.alvivik.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class Register {

	/**
	 * The generator state is kept modulo 10^8, which is base squared; base splits values into a
	 * high part and a low four-digit part.
	 */
	protected final static long modulus = 100000000;
	protected final static long base = 10000;
	protected final static long multiplier = 31415926;
	protected static long seed = 0;

	/**
	 * Returns a value congruent to multiplicandum*multiplicator modulo 10^8 for non-negative
	 * inputs: the high*high term is a multiple of 10^8 and is dropped, and the cross terms are
	 * reduced modulo base before being shifted up by base. The result can still reach about
	 * 2*10^8, so the caller applies % modulus.
	 */
	protected static long mult (long multiplicandum, long multiplicator) {
		long h1 = multiplicandum/base;
		long l1 = multiplicandum%base;
		long h2 = multiplicator/base;
		long l2 = multiplicator%base;
		long r = l1*l2+((l1*h2+h1*l2)%base)*base;
		return r;
	}

	/**
	 * Advances the state as seed*31415926 + 1 modulo 10^8 and scales its top four digits into
	 * 0..upper-1; a new seed of 50001234 gives 5000*256/10000 = 128 for upper 256. Each call
	 * changes the shared static seed, so the number and order of draws must match the generator's.
	 */
	protected static long rnd (long upper) {
		seed = (mult(seed,multiplier)+1)%modulus;
		return ((seed/base) * upper) / base;
	}


	/**
	 * The four strings are hashed with String.getBytes(), which uses the platform default charset,
	 * so they must be encoded the same way here as where the key was made; bytes past index 39 of
	 * keyData are never read.
	 */
	public static Result checkKey (byte[] keyData, String productName,String productVersion,String email,String regName) {

		// Twenty bytes matches the SHA-1 digest length it is compared against.
		byte[] digestBuffer = new byte[20];
		byte[] intBuffer = new byte[12];
		byte[] longBuffer = new byte[8];

		long completeCheck = 0;
		long licenseValidDate = 0;
		long licenceQuantity = 0;

		// valid starts true so the date check can only clear it; the digest comparison later
		// overwrites it.
		boolean valid = true;
		boolean trial = false;

		boolean expired = false;
		int daysleft = 0;

		// Zero-padding short keys lets the fixed index reads below, and the blocked-key
		// comparison, run without ArrayIndexOutOfBoundsException.
		if (keyData.length < 40) {
			// extends array to 40 elements
			byte[] temp = keyData;
			keyData = new byte[40];
			for (int i = 0;i < temp.length;i++) {
				keyData[i] = temp[i];
			}
		}

		// Each key position feeds exactly one slot of the three buffers (20 + 12 + 8 = 40); this
		// mapping is the inverse of the one P9999.generateKey writes, so both must change
		// together.
		digestBuffer[1]=keyData[0];
		intBuffer[5]=keyData[1];
		digestBuffer[9]=keyData[2];
		longBuffer[3]=keyData[3];
		digestBuffer[19]=keyData[4];
		intBuffer[0]=keyData[5];
		digestBuffer[16]=keyData[6];
		longBuffer[5]=keyData[7];
		digestBuffer[11]=keyData[8];
		intBuffer[8]=keyData[9];
		digestBuffer[5]=keyData[10];
		digestBuffer[17]=keyData[11];
		digestBuffer[8]=keyData[12];
		intBuffer[10]=keyData[13];
		digestBuffer[10]=keyData[14];
		intBuffer[2]=keyData[15];
		digestBuffer[18]=keyData[16];
		longBuffer[1]=keyData[17];
		digestBuffer[15]=keyData[18];
		longBuffer[6]=keyData[19];
		digestBuffer[12]=keyData[20];
		intBuffer[7]=keyData[21];
		digestBuffer[2]=keyData[22];
		longBuffer[7]=keyData[23];
		digestBuffer[4]=keyData[24];
		longBuffer[0]=keyData[25];
		intBuffer[9]=keyData[26];
		digestBuffer[6]=keyData[27];
		intBuffer[4]=keyData[28];
		digestBuffer[13]=keyData[29];
		digestBuffer[0]=keyData[30];
		intBuffer[11]=keyData[31];
		longBuffer[2]=keyData[32];
		intBuffer[3]=keyData[33];
		digestBuffer[7]=keyData[34];
		digestBuffer[3]=keyData[35];
		intBuffer[1]=keyData[36];
		longBuffer[4]=keyData[37];
		intBuffer[6]=keyData[38];
		digestBuffer[14]=keyData[39];

		// Rebuilds the generator's timestamp big-endian from the 8 long bytes; adding 256 and
		// masking with 0xFF turns a signed byte such as -1 into 255.
		long ms = 0;
		for (int i = 0;i < longBuffer.length;i++) {
			long o = longBuffer[i];
			o += 256;
			o &= 0xFF;
			ms = ms<<8|o;
		}
		// The quantity is stored little-endian in intBuffer[4..11], lowest byte first.
		licenceQuantity =
				(long) ((intBuffer[4]+256)&0xFF) +
				((intBuffer[5]&0xFF)<<8) +
				((intBuffer[6]&0xFF)<<16) +
				((intBuffer[7]&0xFF)<<24) +
				((intBuffer[8]&0xFF)<<32) +
				((intBuffer[9]&0xFF)<<40) +
				((intBuffer[10]&0xFF)<<48) +
				((intBuffer[11]&0xFF)<<56);

		// hasLicenseValidDate
		if (true) {
			// The year is two bytes big-endian at intBuffer[0..1], and month and day take one byte
			// each. The generator writes 127 into all three (year bytes 0x00, 0x7F), which skips
			// the date check and leaves the key non-trial.
			long year = (((intBuffer[0]+256)&0xFF)<<8)|((intBuffer[1]+256)&0xFF);
			long month = (intBuffer[2]+256)&0xFF;
			long day = (intBuffer[3]+256)&0xFF;
			if (year != 127 && month != 127 && day != 127) {

				Calendar licVal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				licVal.set(Calendar.YEAR,(int)year);
				// Calendar months are zero-based, so a stored month of 1 becomes index 0.
				licVal.set(Calendar.MONTH,(int)month-1);
				licVal.set(Calendar.DAY_OF_MONTH,(int)day);
				licVal.set(Calendar.HOUR_OF_DAY,23);
				licVal.set(Calendar.MINUTE,59);
				licVal.set(Calendar.SECOND,39);
				licVal.set(Calendar.MILLISECOND,999);

				Calendar actDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// A dated key stays valid only while the end of its last day, in GMT, lies in the
				// future.
				valid &= licVal.getTime().after(actDate.getTime());

				// the expired flag below becomes !actDate.getTime().before(licVal.getTime())

				trial = true;
				// Counts whole days left, truncated: 36 hours remaining gives 1, and a date
				// already passed gives zero or a negative count.
				daysleft = (int)((licVal.getTimeInMillis()-actDate.getTimeInMillis())/1000/60/60/24);
			}
		}

		// expired holds only the date result, because valid is replaced by the digest comparison
		// next.
		expired = !valid;

		///////
		/// Check the key digest.
		///////

		MessageDigest messageDigest;
		try {
			// "SHA" selects SHA-1; if it is unavailable, a Result carrying the exception is
			// returned.
			messageDigest = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e1) {
			return new Result(e1);
		}
		// The update order must be identical to the generator's: name, version, email,
		// registration name, field block, timestamp block.
		messageDigest.update(productName.getBytes());
		messageDigest.update(productVersion.getBytes());
		messageDigest.update(email.getBytes());
		messageDigest.update(regName.getBytes());
		messageDigest.update(intBuffer);
		messageDigest.update(longBuffer);

		byte[] digestBuffer0 = messageDigest.digest();
		// Reseeding from the key's timestamp replays the same 20 mask bytes the generator XORed
		// into its digest.
		seed = ms;
		for (int i = 0;i < digestBuffer.length;i++) {
			digestBuffer0[i] = (byte) (digestBuffer0[i] ^ rnd(256));
		}

		// validity depends on the digest only, the date is reported through expired
		valid = MessageDigest.isEqual(digestBuffer,digestBuffer0);

		///////
		/// Reject blocked keys.
		///////

		if (valid) {
			// Each list entry holds 40 values that are compared as bytes against the padded key; a
			// key is rejected only when every position of some entry matches.
			List blockedKeys = new LinkedList();
			blockedKeys.add(new int[40]); // placeholder for blocked key bytes
			blockedKeys.add(new int[40]); // placeholder for blocked key bytes
			blockedKeys.add(new int[40]); // placeholder for blocked key bytes

			boolean invalidKey = true;
			for (int ki = 0;ki < blockedKeys.size();ki++) {
				// The flag is reset for each entry and stays true only if no byte differed; the
				// outer break then keeps it true for the matching entry.
				invalidKey = true;
				int[] key = (int[])blockedKeys.get(ki);
				for (int i = 0;i < key.length;i++) {
					if ((byte)key[i] != keyData[i]) {
						invalidKey = false;
						break;
					}
				}
				if (invalidKey) {
					break;
				}
			}
			valid &= !invalidKey;
		}

		///////
		/// Build result
		///////

		Result result = new Result(valid,trial,expired,daysleft,licenceQuantity);
		return result;

	}


	/**
	 * Holds the outcome of checkKey; its setters are private, so the constructors fix all values.
	 */
	public static class Result {
		private boolean isValid;
		private boolean isTrial;
		private boolean isExpired;
		private int daysLeft;
		private long licenceQuantity;
		private Exception exception;
		/**
		 * Delegates to the main constructor so the other fields get their failure defaults, then
		 * keeps the cause.
		 */
		Result (Exception exception) {
			this(false,false,true,0,0);
			this.exception = exception;
		}
		Result (boolean valid,boolean trial,boolean expired,int daysLeft,long licenceQuantity) {
			setValid( valid );
			setTrial( trial );
			setExpired( expired );
			setDaysLeft( daysLeft );
			setLicenceQuantity( licenceQuantity );
			exception = null;
		}
		public int getDaysLeft() {
			return daysLeft;
		}
		private void setDaysLeft(int daysLeft) {
			this.daysLeft = daysLeft;
		}
		public boolean isTrial() {
			return isTrial;
		}
		private void setTrial(boolean isTrial) {
			this.isTrial = isTrial;
		}
		public boolean isValid() {
			return isValid;
		}
		private void setValid(boolean isValid) {
			this.isValid = isValid;
		}
		public boolean isExpired() {
			return isExpired;
		}
		private void setExpired(boolean isExpired) {
			this.isExpired = isExpired;
		}
		public long getLicenceQuantity() {
			return licenceQuantity;
		}
		private void setLicenceQuantity(long licenceQuantity) {
			this.licenceQuantity = licenceQuantity;
		}

		/**
		 * exception is available only if checkKey could not create
		 * the message digest; then isValid will return false, isTrial
		 * will return false, isExpired will return true, getDaysLeft
		 * will return 0 and getLicenceQuantity will return 0
		 */
		public Exception getException() {
			return exception;
		}

	}

}
