/*
 * Generates a 40-byte licence key from a UTF-8 key=value input file and writes it, with a text
 * description, to two output files, reporting the outcome through exitCode. main calls KeyMain,
 * which runs readParamsAndGenerateKey on a fresh instance. readInput fills REG_NAME, EMAIL,
 * PRODUCT_ID and QUANTITY, then generateKey looks the product id up in the products table for a
 * name, version and user count. The key is built from a SHA-1 digest masked by the same generator
 * arithmetic Register uses. Instance fields carry state between these steps, so readInput must run
 * before generateKey, and generateKey before the writes.
 */
package de.alvivik.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.HashMap;

/**

 P9999 is a class to generate service keys from partner/customer information

 */
public class P9999 {

	/**
	 * These are the same generator constants as in Register; they must match there, or the checker
	 * cannot replay the mask.
	 */
	private final long modulus = 100000000;
	private final long base = 10000;
	private final long multiplier = 31415926;
	private long seed = 0;

	// Note, that ID is stored as a string in the HashMap we need "" +integer here.

	protected HashMap products;

	{
		// Each product id, stored as a decimal string, maps to a map with NAME, VERSION and USERS.
		// USERS multiplies QUANTITY, so a USERS value of "0" yields a quantity of 0 whatever
		// QUANTITY is.
		products = new HashMap();

		HashMap argos11 = new HashMap();
		argos11.put("NAME","apollo");
		argos11.put("USERS","1");
		argos11.put("VERSION","1");
		products.put("220837",argos11);

		HashMap argos12 = new HashMap();
		argos12.put("NAME","apollo");
		argos12.put("USERS","2");
		argos12.put("VERSION","1");
		products.put("220837_2",argos12);

		HashMap argos15 = new HashMap();
		argos15.put("NAME","apollo");
		argos15.put("USERS","5");
		argos15.put("VERSION","1");
		products.put("220840",argos15);

		HashMap argos110 = new HashMap();
		argos110.put("NAME","apollo");
		argos110.put("USERS","10");
		argos110.put("VERSION","1");
		products.put("221045",argos110);

		HashMap argos115 = new HashMap();
		argos115.put("NAME","apollo");
		argos115.put("USERS","15");
		argos115.put("VERSION","1");
		products.put("246871247",argos115);

		HashMap argos120 = new HashMap();
		argos120.put("NAME","apollo");
		argos120.put("USERS","20");
		argos120.put("VERSION","1");
		products.put("221046",argos120);

		HashMap argos150 = new HashMap();
		argos150.put("NAME","apollo");
		argos150.put("USERS","50");
		argos150.put("VERSION","1");
		products.put("221047",argos150);

		HashMap argos1G = new HashMap();
		argos1G.put("NAME","apollo");
		argos1G.put("USERS","0");
		argos1G.put("VERSION","1");
		products.put("221048",argos1G);

		HashMap argosA = new HashMap();
		argosA.put("NAME","argos");
		argosA.put("USERS","1");
		argosA.put("VERSION","1");
		products.put("223",argosA);

		HashMap argos = new HashMap();
		argos.put("NAME","argos");
		argos.put("USERS","5");
		argos.put("VERSION","1");
		products.put("224",argos);

		HashMap argosO = new HashMap();
		argosO.put("NAME","argos.module.oracle");
		argosO.put("USERS","0");
		argosO.put("VERSION","1");
		products.put("900",argosO);

		HashMap argosS = new HashMap();
		argosS.put("NAME","argos.module.sqlserver");
		argosS.put("USERS","0");
		argosS.put("VERSION","1");
		products.put("901",argosS);

		HashMap argosM = new HashMap();
		argosM.put("NAME","argos.module.mysql");
		argosM.put("USERS","0");
		argosM.put("VERSION","1");
		products.put("902",argosM);

		HashMap argosP = new HashMap();
		argosP.put("NAME","argos.module.postgresql");
		argosP.put("USERS","0");
		argosP.put("VERSION","1");
		products.put("903",argosP);

		HashMap argosO1 = new HashMap();
		argosO1.put("NAME","argos.module.oracle");
		argosO1.put("USERS","1");
		argosO1.put("VERSION","1");
		products.put("9001",argosO1);

		HashMap argosS1 = new HashMap();
		argosS1.put("NAME","argos.module.sqlserver");
		argosS1.put("USERS","1");
		argosS1.put("VERSION","1");
		products.put("9011",argosS1);

		HashMap argosM1 = new HashMap();
		argosM1.put("NAME","argos.module.mysql");
		argosM1.put("USERS","1");
		argosM1.put("VERSION","1");
		products.put("9021",argosM1);

		HashMap argosP1 = new HashMap();
		argosP1.put("NAME","argos.module.postgresql");
		argosP1.put("USERS","1");
		argosP1.put("VERSION","1");
		products.put("9031",argosP1);

		HashMap pedeto1 = new HashMap();
		pedeto1.put("NAME","pedeto");
		pedeto1.put("USERS","1");
		pedeto1.put("VERSION","1");
		products.put("300115757",pedeto1);

		HashMap pedeto15 = new HashMap();
		pedeto15.put("NAME","pedeto");
		pedeto15.put("USERS","5");
		pedeto15.put("VERSION","1");
		products.put("300115759",pedeto15);

		HashMap pedeto110 = new HashMap();
		pedeto110.put("NAME","pedeto");
		pedeto110.put("USERS","10");
		pedeto110.put("VERSION","1");
		products.put("300115761",pedeto110);

		HashMap pedeto120 = new HashMap();
		pedeto120.put("NAME","pedeto");
		pedeto120.put("USERS","20");
		pedeto120.put("VERSION","1");
		products.put("300115764",pedeto120);

		HashMap pedeto150 = new HashMap();
		pedeto150.put("NAME","pedeto");
		pedeto150.put("USERS","50");
		pedeto150.put("VERSION","1");
		products.put("300115765",pedeto150);

		HashMap pedeto1G = new HashMap();
		pedeto1G.put("NAME","pedeto");
		pedeto1G.put("USERS","0");
		pedeto1G.put("VERSION","1");
		products.put("300115767",pedeto1G);
	}

	/**
	 * exitCode of the last operation
	 */
	public int exitCode = ERC_INTERNAL;

	/**
	 * Input is always read as UTF-8, and readInput rejects any file whose ENCODING line is not
	 * exactly UTF8.
	 */
	private static final String expectedEncoding = "UTF8";

	/**
	 * The encoding declared by the input, taken from any key containing ENCODING; writeText also
	 * encodes its output with it, and the value stays ISO-8859-1 until a file sets it.
	 */
	public String fileEncoding = "ISO-8859-1";

	/**
	 * These are filled by parseInputLine; the numeric fields stay 0 when their line is missing.
	 */
	public String REG_NAME;
	public String EMAIL;
	public int QUANTITY;
	public int PRODUCT_ID ;

	/**
	 * Set by generateKey and written to the text output as type:name.
	 */
	public String keyMIMEType;
	public String keyDisplayFileName;

	protected byte[] keyData;

	/**
	 * Main entry
	 */
	public void readParamsAndGenerateKey (String[] params) {
		// Only IOException and IllegalArgumentException (including NumberFormatException from
		// Integer.valueOf) get their own exit codes here; other exceptions keep whatever exitCode
		// readInput set, or ERC_INTERNAL.
		try {
			try {
				// The arguments are the input file, the text output and the binary output; each
				// step uses fields set by the one before.
				if (params.length == 3) {
					readInput(params[0]);
					generateKey();
					writeText(params[1], keyMIMEType + ":" + keyDisplayFileName);
					writeBinary(params[2], keyData);
					exitCode = ERC_SUCCESS_BIN;
				} else {
					// A wrong argument count is reported without an exception, so no error file is
					// written.
					System.out.println("Usage: <input><output1><output2>");
					exitCode = ERC_BAD_ARGS;
				}
			}
			catch (IOException e) {
				exitCode = ERC_FILE_IO;
				throw e;
			}
			catch (IllegalArgumentException e) {
				exitCode = ERC_BAD_ARGS;
				throw e;
			}
		}
		catch (Exception e) {
			// Exceptions arise only in the three-argument branch, so params[1] exists; the error
			// text "Error #code: message" replaces any text output.
			System.err.println("Exception: " + e.getMessage());
			try {
				writeText(params[1], "Error #" + exitCode + ": " + e.getMessage());
			} catch (IOException e1) {
				System.err.println("could not write error file: " + e1.getMessage());
			}
		}
	}

	/**
	 * Looks up by the decimal string of ID because the table keys are strings; an unknown id or a
	 * missing NAME throws IllegalArgumentException, which maps to ERC_BAD_ARGS.
	 */
	private String getProductForID (int ID) throws IllegalArgumentException {
		if (!products.containsKey(""+ID)) {
			throw new IllegalArgumentException("Product id " + ID + " is not a known product");
		}
		HashMap product = (HashMap) products.get(""+ID);
		if (!product.containsKey("NAME")) {
			throw new IllegalArgumentException("Product id " + ID + " has no name");
		} else {
			return (String) product.get("NAME");
		}
	}

	/**
	 * Uses the same lookup as getProductForID and returns the VERSION string that is hashed into
	 * the key.
	 */
	private String getVersionForID (int ID) throws IllegalArgumentException {
		if (!products.containsKey(""+ID)) {
			throw new IllegalArgumentException("Product id " + ID + " is not a known product");
		}
		HashMap product = (HashMap) products.get(""+ID);
		if (!product.containsKey("VERSION")) {
			throw new IllegalArgumentException("Product id " + ID + " has no version");
		} else {
			return (String) product.get("VERSION");
		}
	}

	/**
	 * The licensed quantity is QUANTITY times the product's USERS: QUANTITY 3 with USERS "5" gives
	 * 15. A QUANTITY below 1 is rejected before the lookup, and the product is computed in int
	 * before widening to long.
	 */
	private long decodeLicenceModel (int ID, int quantity) throws IllegalArgumentException {
		if (quantity < 1) {
			throw new IllegalArgumentException("Cannot licence "+quantity + " number of users!");
		}
		if (!products.containsKey(""+ID)) {
			throw new IllegalArgumentException("Product id " + ID + " is not a known product");
		}
		HashMap product = (HashMap) products.get(""+ID);
		if (!product.containsKey("USERS")) {
			throw new IllegalArgumentException("Product id " + ID + " has no number of licenses");
		} else {
			int useLength = Integer.valueOf((String) product.get("USERS")).intValue();
			return quantity * useLength;
		}
	}

	private void parseInputLine(String line) {
		// An index of -1 (no '=') or 0 (empty key) causes the line to be ignored, which lets blank
		// and comment lines through.
		int atPos = line.indexOf('=');
		if (atPos <= 0) {
			return; // no key: empty line or comment
		}
		String key = line.substring(0,atPos);
		String value = line.substring(atPos+1);
		// Any key containing ENCODING matches, not only an exact one; a later line with the same
		// key overwrites an earlier one, and unknown keys are ignored.
		if (key.indexOf("ENCODING") >= 0) {
			fileEncoding = value;
		}
		else if (key.compareTo("REG_NAME") == 0) {
			REG_NAME = value;
		}
		else if (key.compareTo("EMAIL") == 0) {
			EMAIL = value;
		}
		else if (key.compareTo("PRODUCT_ID") == 0) {
			// Integer.valueOf throws NumberFormatException on non-numeric text, which the caller
			// maps to ERC_BAD_ARGS.
			PRODUCT_ID = Integer.valueOf(value);
		}
		else if (key.compareTo("QUANTITY") == 0) {
			QUANTITY = Integer.valueOf(value);
		}
	}

	private void readInput(String fileName) throws Exception {
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),expectedEncoding));
			String line;
			while ((line = reader.readLine()) != null) {
				parseInputLine(line);
			}
			reader.close();
		}
		// The check runs after the whole file is parsed, so the ENCODING line may appear anywhere;
		// a file without one fails because the default is ISO-8859-1.
		if (!fileEncoding.equals(expectedEncoding)) {
			exitCode = ERC_BAD_INPUT;
			throw new Exception("bad input encoding, expected "+expectedEncoding+" but found: " + fileEncoding);
		}
		// Registration names shorter than 8 characters are rejected with ERC_BAD_INPUT.
		if (REG_NAME.length() < 8) {
			exitCode = ERC_BAD_INPUT;
			throw new Exception("REG_NAME must have at least 8 characters " + expectedEncoding + " but found: " + fileEncoding);
		}
	}

	private void writeText(String fileName, String content) throws IOException {
		// Text is encoded with the declared input encoding, which after a successful readInput is
		// UTF8.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), this.fileEncoding));
		out.write(content);
		out.flush();
	}

	private void writeBinary(String fileName, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName);
		out.write(bytes);
		out.flush();
	}

	private long mult(long multiplicandum, long multiplicator) {
		long h1 = multiplicandum/base;
		long l1 = multiplicandum%base;
		long h2 = multiplicator/base;
		long l2 = multiplicator%base;
		long r = l1*l2+((l1*h2+h1*l2)%base)*base;
		return r;
	}

	/**
	 * Advances seed as seed*31415926 + 1 modulo 10^8 and scales its top four digits into
	 * 0..upper-1; the draw sequence must stay identical to Register.rnd.
	 */
	private long rnd (long upper) {
		seed = (mult(seed,multiplier)+1)%modulus;
		return ((seed/base) * upper) / base;
	}

	private void generateKey() throws Exception {
		// Passing 127 for day, month and year marks the key as having no expiry date, so
		// Register.checkKey reports it as non-trial.
		generateKey(127, 127, 127, getProductForID(PRODUCT_ID), getVersionForID(PRODUCT_ID), EMAIL, REG_NAME, decodeLicenceModel(PRODUCT_ID, QUANTITY));
	}

	protected void generateKey(int day, int month, int year, String productName, String productVersion, String email, String regName, long lincenceQuantity) throws Exception {
		// The current time in milliseconds both seeds the mask stream and is stored in the key,
		// which lets the checker replay the mask.
		long ms = System.currentTimeMillis();

		MessageDigest messageDigest = MessageDigest.getInstance("SHA");

		byte[] intBuffer = new byte[12];
		byte[] longBuffer = new byte[8];

		seed = ms;
		long t = seed;
		// Stores the timestamp big-endian, with the last index holding the lowest byte.
		for (int i = longBuffer.length-1;i >= 0;i--) {
			longBuffer[i] = (byte) (t&0xFF);
			t >>= 8;
		}

		// The field block holds the year big-endian in 0..1, the month in 2, the day in 3 and the
		// quantity little-endian in 4..11; Register reads the same positions.
		intBuffer[0] = (byte)((year>>8)&0xFF);
		intBuffer[1] = (byte)(year&0xFF);
		intBuffer[2] = (byte)(month&0xFF);
		intBuffer[3] = (byte)(day&0xFF);

		intBuffer[4] = (byte)((lincenceQuantity)&0xFF);
		intBuffer[5] = (byte)((lincenceQuantity>>8)&0xFF);
		intBuffer[6] = (byte)((lincenceQuantity>>16)&0xFF);
		intBuffer[7] = (byte)((lincenceQuantity>>24)&0xFF);
		intBuffer[8] = (byte)((lincenceQuantity>>32)&0xFF);
		intBuffer[9] = (byte)((lincenceQuantity>>40)&0xFF);
		intBuffer[10] = (byte)((lincenceQuantity>>48)&0xFF);
		intBuffer[11] = (byte)((lincenceQuantity>>56)&0xFF);

		// The hash order must match Register.checkKey exactly; getBytes uses the platform default
		// charset on both sides.
		messageDigest.update(productName.getBytes());
		messageDigest.update(productVersion.getBytes());
		messageDigest.update(email.getBytes());
		messageDigest.update(regName.getBytes());
		messageDigest.update(intBuffer);
		messageDigest.update(longBuffer);

		byte[] digestBuffer = messageDigest.digest();

		// XORs each of the 20 SHA-1 bytes with one rnd(256) draw, consuming the stream in index
		// order.
		for (int i = 0;i < digestBuffer.length;i++) {
			digestBuffer[i] ^= rnd(256);
		}

		keyData = new byte[40];

		// Scatters the 40 buffer bytes into the key; Register.checkKey applies the inverse
		// mapping, so both must change together.
		keyData[0]=digestBuffer[1];
		keyData[1]=intBuffer[5];
		keyData[2]=digestBuffer[9];
		keyData[3]=longBuffer[3];
		keyData[4]=digestBuffer[19];
		keyData[5]=intBuffer[0];
		keyData[6]=digestBuffer[16];
		keyData[7]=longBuffer[5];
		keyData[8]=digestBuffer[11];
		keyData[9]=intBuffer[8];
		keyData[10]=digestBuffer[5];
		keyData[11]=digestBuffer[17];
		keyData[12]=digestBuffer[8];
		keyData[13]=intBuffer[10];
		keyData[14]=digestBuffer[10];
		keyData[15]=intBuffer[2];
		keyData[16]=digestBuffer[18];
		keyData[17]=longBuffer[1];
		keyData[18]=digestBuffer[15];
		keyData[19]=longBuffer[6];
		keyData[20]=digestBuffer[12];
		keyData[21]=intBuffer[7];
		keyData[22]=digestBuffer[2];
		keyData[23]=longBuffer[7];
		keyData[24]=digestBuffer[4];
		keyData[25]=longBuffer[0];
		keyData[26]=intBuffer[9];
		keyData[27]=digestBuffer[6];
		keyData[28]=intBuffer[4];
		keyData[29]=digestBuffer[13];
		keyData[30]=digestBuffer[0];
		keyData[31]=intBuffer[11];
		keyData[32]=longBuffer[2];
		keyData[33]=intBuffer[3];
		keyData[34]=digestBuffer[7];
		keyData[35]=digestBuffer[3];
		keyData[36]=intBuffer[1];
		keyData[37]=longBuffer[4];
		keyData[38]=intBuffer[6];
		keyData[39]=digestBuffer[14];

		// These two values are written to the text output file.
		keyDisplayFileName = "key.bin";
		keyMIMEType = "application/octet-stream";
	}

	/**
	 * exit code
	 */
	public final static int ERC_SUCCESS = 0;

	/**
	 * exit code, indicates the key is successfully generated
	 */
	public final static int ERC_SUCCESS_BIN = 1;

	/**
	 * exit code
	 */
	public final static int ERC_ERROR = 10;

	/**
	 * exit code
	 */
	public final static int ERC_MEMORY = 11;

	/**
	 * exit code
	 */
	public final static int ERC_FILE_IO = 12;

	/**
	 * exit code
	 */
	public final static int ERC_BAD_ARGS = 13;

	/**
	 * exit code
	 */
	public final static int ERC_BAD_INPUT = 14;

	/**
	 * exit code
	 */
	public final static int ERC_EXPIRED = 15;

	/**
	 * exit code
	 */
	public final static int ERC_INTERNAL = 16;

	/**
	 * this method will call readParamsAndGenerateKey and return
	 * the resulting exit code
	 */
	public static int KeyMain (String[] params) {
		// A fresh instance keeps the table, input fields and exitCode separate from any other run.
		P9999 keyGen = new P9999();
		keyGen.readParamsAndGenerateKey(params);
		return keyGen.exitCode;
	}

	/**
	 * calls KeyMain and calls System.exit with the returned exit code
	 */
	public static final void main (String[] params) {
		// Prints the name of the exit code, then ends the JVM with that code as the process
		// status.
		System.out.println("JAVA Example Key Generator");
		int ex = KeyMain(params);
		switch (ex) {
			case ERC_SUCCESS : {
				System.out.println("ERC_SUCCESS");
				break;
			}
			case ERC_SUCCESS_BIN : {
				System.out.println("ERC_SUCCESS_BIN");
				break;
			}
			case ERC_ERROR : {
				System.out.println("ERC_ERROR");
				break;
			}
			case ERC_MEMORY : {
				System.out.println("ERC_MEMORY");
				break;
			}
			case ERC_FILE_IO : {
				System.out.println("ERC_FILE_IO");
				break;
			}
			case ERC_BAD_ARGS : {
				System.out.println("ERC_BAD_ARGS");
				break;
			}
			case ERC_BAD_INPUT : {
				System.out.println("ERC_BAD_INPUT");
				break;
			}
			case ERC_EXPIRED : {
				System.out.println("ERC_EXPIRED");
				break;
			}
			case ERC_INTERNAL : {
				System.out.println("ERC_INTERNAL");
				break;
			}
		}
		System.exit(ex);
	}

}
