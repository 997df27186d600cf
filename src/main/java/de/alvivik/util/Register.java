/*
 * Validates a licence serial against four identity strings and returns a Result. checkKey scatters
 * the first 40 serial bytes into a 20-byte expected hash, 12 bytes of date and count data and an
 * 8-byte seed. It then hashes the strings, date data and seed with SHA, masks that digest with
 * bytes from rnd seeded from the serial, and compares. mult and rnd share the static seed, which
 * checkKey sets just before masking. A matching serial is still rejected if it equals an entry of
 * a fixed table.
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
	 * The generator state is kept in 0..99,999,999 by reducing modulo this value.
	 */
	protected static final long MODULUS = 100000000;
	protected static final long SPLIT_BASE = 10000;
	protected static final long MULTIPLIER = 31415926;
	protected static long seed = 0;

	// multiplication modulo MODULUS, done on the split halves to keep the products small
	protected static long mult(long z1, long z2) {
		long result;
		// With z = hi*10000+lo, the product is hi1*hi2*10^8 + (hi1*lo2+lo1*hi2)*10^4 + lo1*lo2.
		// The first term vanishes modulo 10^8, so only the cross term cut to four digits and the
		// low product remain. The sum can approach 2*10^8, so callers reduce again, as rnd does.
		// Example: 10000*10000 gives cross 0 and low 0, matching 10^8 mod 10^8 = 0.
		result = (z1 / SPLIT_BASE * (z2 % SPLIT_BASE) + z1 % SPLIT_BASE * (z2 / SPLIT_BASE))
				% SPLIT_BASE * SPLIT_BASE + z1 % SPLIT_BASE * (z2 % SPLIT_BASE);
		return result;
	}

	protected static long rnd(long range) {
		// Linear congruential step: seed = (seed*31415926 + 1) mod 10^8.
		seed = (mult(seed, MULTIPLIER) + 1) % MODULUS;

		// Takes the top four digits (0..9999) and scales them to 0..range-1; seed 50,000,000 with
		// range 256 gives 5000*256/10000 = 128.
		long rand = seed / SPLIT_BASE * range / SPLIT_BASE;

		return rand;
	}

	public static Result checkKey(byte[] serial, String KuerzelFirma,
			String NameFirma, String InhaberName, String InhaberVornamen) {
		byte[] hash1 = new byte[20];
		byte[] licDate = new byte[12];
		byte[] keySeed = new byte[8];

		long maxUser = 0;

		boolean notExpired = true;
		boolean condition = true;
		MessageDigest messageDigest = null;
		byte[] hash2 = null;

		// Shorter serials are zero-padded to 40 so the fixed indices below cannot go out of
		// bounds; bytes past index 39 of longer ones are ignored.
		if (serial.length < 40) {
			byte[] temp = serial;
			serial = new byte[40];
			for (int i = 0; i < temp.length; i++) {
				serial[i] = temp[i];
			}				
			temp = null;
		}

		// the serial bytes are scattered over hash, licence data and seed
		hash1[1] = serial[0];
		licDate[5] = serial[1];
		hash1[9] = serial[2];
		keySeed[3] = serial[3];
		hash1[19] = serial[4];
		licDate[0] = serial[5];
		hash1[16] = serial[6];
		keySeed[5] = serial[7];
		hash1[11] = serial[8];
		licDate[8] = serial[9];
		hash1[5] = serial[10];
		hash1[17] = serial[11];
		hash1[8] = serial[12];
		licDate[10] = serial[13];
		hash1[10] = serial[14];
		licDate[2] = serial[15];
		hash1[18] = serial[16];
		keySeed[1] = serial[17];
		hash1[15] = serial[18];
		keySeed[6] = serial[19];
		hash1[12] = serial[20];
		licDate[7] = serial[21];
		hash1[2] = serial[22];
		keySeed[7] = serial[23];
		hash1[4] = serial[24];
		keySeed[0] = serial[25];
		licDate[9] = serial[26];
		hash1[6] = serial[27];
		licDate[4] = serial[28];
		hash1[13] = serial[29];
		hash1[0] = serial[30];
		licDate[11] = serial[31];
		keySeed[2] = serial[32];
		licDate[3] = serial[33];
		hash1[7] = serial[34];
		hash1[3] = serial[35];
		licDate[1] = serial[36];
		keySeed[4] = serial[37];
		licDate[6] = serial[38];
		hash1[14] = serial[39];

		long rand = 0;
		
		// Packs keySeed big-endian, first byte most significant, with each byte read unsigned.
		for (int i = 0; i < keySeed.length; i++) {
			rand <<= 8;
			rand |= (long) (keySeed[i] + 256) & 255;
		}
		
		
		// licDate[4] is the lowest byte of the count and licDate[11] the highest.
		maxUser = (
			((long) (licDate[4] + 256) & 255) + 
			((licDate[5] & 255) << 8) +
			((licDate[6] & 255) << 16) +
			((licDate[7] & 255) << 24) +
			((licDate[8] & 255) << 32) +
			((licDate[9] & 255) << 40) +
			((licDate[10] & 255) << 48) +
			((licDate[11] & 255) << 56) 				
		);			
		
		long year;
		long month;
		long day;
		
		boolean trial = false;
		int daysLeft = 0;
				
		// Year is big-endian in licDate[0..1]; month is 1-based, hence the -1 for Calendar below.
		year = ((long) ((licDate[0] + 256) & 255)) << 8 | (licDate[1] + 256) & 255;
		month = (licDate[2] + 256) & 255;
		day = (licDate[3] + 256) & 255;	
		// If any field equals 0x7F there is no date check: trial stays false, daysLeft 0 and
		// notExpired true.
		if(year != 0x7F && month != 0x7F && day != 0x7F) {
			Calendar lastValidDay = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			lastValidDay.set(Calendar.YEAR, (int) year);
			lastValidDay.set(Calendar.MONTH, (int) month - 1);
			lastValidDay.set(Calendar.DAY_OF_MONTH, (int) day);
			lastValidDay.set(Calendar.HOUR_OF_DAY, 23);
			lastValidDay.set(Calendar.MINUTE, 59);
			lastValidDay.set(Calendar.SECOND, 39);
			lastValidDay.set(Calendar.MILLISECOND, 999);		
			Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			
			notExpired &= lastValidDay.getTime().after(today.getTime());
			
			// Whole days, truncated toward zero; the value is negative once the date has passed.
			daysLeft = (int) ((lastValidDay.getTimeInMillis() - today.getTimeInMillis()) / 1000 / 60 / 60 / 24);
			
			trial = true;
		}	
	
		// After inversion the flag is true when the date has passed, and it is passed as
		// isExpired.
		notExpired = !notExpired;
		
		try {
			// An unavailable digest ends the check with a Result carrying the exception.
			messageDigest = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			return new Result(e);
		}

		// String.getBytes uses the platform default charset, and the update order fixes the
		// digest, so both must match how serials are produced.
		messageDigest.update(KuerzelFirma.getBytes());
		messageDigest.update(NameFirma.getBytes());
		messageDigest.update(InhaberName.getBytes());
		messageDigest.update(InhaberVornamen.getBytes());
		messageDigest.update(licDate);
		messageDigest.update(keySeed);
		hash2 = messageDigest.digest();		

		// Seeding from keySeed makes the mask repeatable for a given serial; each rnd call
		// advances seed.
		seed = rand;
		for (int i = 0; i < hash1.length; i++) {
			hash2[i] = (byte) (hash2[i] ^ rnd(256));
		}

		// All 20 bytes of the unmasked expected hash and the masked digest must agree.
		condition &= MessageDigest.isEqual(hash1, hash2);
		
		if(condition) {
			// serials that are rejected even though their hash matches
			java.util.List<int []> httx = new java.util.LinkedList<int[]>();
			
			httx.add(new int[] {120, 0, 34, 6, 72, 0, 48, 14, 221, 0, 79, 233, 41, 0, 221, 127, 62, 0, 234, 176, 150, 0, 132, 198, 134, 0, 0, 9, 1, 103, 117, 0, 1, 127, 38, 233, 127, 17, 0, 169});
			httx.add(new int[] {32, 0, 76, 6, 53, 0, 159, 154, 229, 0, 63, 41, 223, 0, 212, 127, 104, 0, 6, 185, 125, 0, 27, 72, 244, 0, 0, 191, 2, 202, 185, 0, 1, 127, 190, 70, 127, 21, 0, 86});
			httx.add(new int[] {189, 0, 32, 23, 149, 0, 85, 41, 187, 0, 202, 182, 252, 0, 97, 127, 192, 0, 177, 9, 201, 0, 63, 23, 32, 0, 0, 97, 5, 146, 150, 0, 1, 127, 254, 153, 127, 44, 0, 9});
			
			boolean haxx = false;
			for (int i = 0; i < httx.size(); i++) {
				haxx = true;
				
				int[] htxt = httx.get(i);
				for (int j = 0; j < htxt.length; j++) {
					// Casting to byte lets table values above 127 match negative serial bytes; the
					// comparison uses the padded serial.
					byte htx = (byte) htxt[j];
									
					if(htx != serial[j]) {
						haxx = false;
						break;
					}
				}
				
				if(haxx) {
					break;
				}
			}
						
			condition = ! haxx;			
		}
				
		return new Result(condition, trial, notExpired, daysLeft, maxUser);
	}

	
	public static class Result {
		private boolean isValid;
		private boolean isTrial;
		private boolean isExpired;
		private int daysLeft;
		
		private long licenceQuantity;
		
		private Exception exception;
		
		/**
		 * A failed check reports invalid, not trial, expired, zero days and zero licences.
		 */
		Result(Exception e) {
			this(false, false, true, 0, 0);
			exception = e;
		}
		
		/**
		 * The setters are private, so a Result cannot change after construction.
		 */
		Result(boolean isValid, boolean isTrial, boolean isExpired, int daysLeft, long licenceQuantity) {
			setValid(isValid);
			setTrial(isTrial);
			setExpired(isExpired);
			setDaysLeft(daysLeft);
			setLicenceQuantity(licenceQuantity);
			
			exception = null;
		}

		/**
		 * @return the daysLeft
		 */
		public int getDaysLeft() {
			return daysLeft;
		}

		/**
		 * @param daysLeft the daysLeft to set
		 */
		private void setDaysLeft(int daysLeft) {
			this.daysLeft = daysLeft;
		}

		/**
		 * @return the isTrial
		 */
		public boolean isTrial() {
			return isTrial;
		}

		/**
		 * @param isTrial the isTrial to set
		 */
		private void setTrial(boolean isTrial) {
			this.isTrial = isTrial;
		}

		/**
		 * @return the isValid
		 */
		public boolean isValid() {
			return isValid;
		}

		/**
		 * @param isValid the isValid to set
		 */
		private void setValid(boolean isValid) {
			this.isValid = isValid;
		}

		/**
		 * @return the isExpired
		 */
		public boolean isExpired() {
			return isExpired;
		}

		/**
		 * @param isExpired the isExpired to set
		 */
		private void setExpired(boolean isExpired) {
			this.isExpired = isExpired;
		}

		/**
		 * @return the licenceQuantity
		 */
		public long getLicenceQuantity() {
			return licenceQuantity;
		}

		/**
		 * @param maxUser the licenceQuantity to set
		 */
		private void setLicenceQuantity(long maxUser) {
			this.licenceQuantity = maxUser;
		}

		/**
		 * @return the exception
		 */
		public Exception getException() {
			return exception;
		}
	}
}
