/*
 * Holds process-wide license state in static fields and checks a signed XML license. checkLicense
 * reads the license from app storage, assets or resources on Android, or from a file under the
 * user's home directory elsewhere. It finds the product entry named by the given path, verifies an
 * RSA signature over its fields, and checks the validity window against the clock and a stored
 * last-check time. isLicensed reflects the outcome until terminate clears it for good. The same
 * public key unwraps an AES key in decryptStream, and small option, stream and environment helpers
 * share the class.
 */
package org.priritec;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LicenseManager {
	/**
	 * isLicensed reads both flags together; once terminated is set, checkLicense returns early and
	 * nothing in this class resets it.
	 */
	private static boolean licensed = false;
	private static boolean terminated = false;
	private static String licenseMessage = "No license found, pririTec sessions are limited to 2 minutes.";
	private static String signature = "empty";
	/**
	 * Set by the static initializer when android.util.Log can be loaded; it selects the Android
	 * code paths for license sources, the check-file location, Base64 decoding and the build-time
	 * check.
	 */
	public static boolean hasAndroid = false;
	/**
	 * On Android, setAppContext must run before checkLicense, because the license sources, cache
	 * directory and build time are all read through this context.
	 */
	private static Context appContext;

	/**
	 * X.509-encoded key bytes that loadPublicKey parses for both signature checks and key
	 * unwrapping.
	 */
	private static final byte [] publicKeyBytes =
		{ /* X.509-encoded RSA public key */ };

	static {
		try {
			Class.forName("android.util.Log");
			hasAndroid = true;
		} catch (ClassNotFoundException e) {
		
		}
	}

	public static String getSignature() {
		return signature;
	}

	public static String getLicenseMessage() {
		return licenseMessage;
	}

	public static boolean isLicensed() {
		return !terminated && licensed;
	}

	public static void terminate() {
		terminated = true;
		licensed = false;
		licenseMessage = "License terminated";
	}

	@SneakyThrows
	public static String checkLicense(String licensePath, String eventId) {
		try {		
			if (terminated) return licenseMessage;
		
			// One hard-coded package name is accepted without reading any license file; off
			// Android appContext is normally null, so this branch is skipped.
			if (appContext != null && "com.example.freshfoodfinder".equals(appContext.getPackageName())) {
				licensed = true;
				licenseMessage = "Licensed to pririTec demo";
			} else {
				// readLicense either returns a message or throws, so licensed is set only after a
				// passing check.
				licenseMessage = readLicense(appContext,licensePath);
				licensed = true;
			}

			return licenseMessage;
		} catch (LicenseException e) {
			licenseMessage = e.getMessage();
			licensed = false;
			throw e;
		}
	}
	
	/** Reads and checks the users priritec_license.xml file */
	@SneakyThrows
	private static String readLicense(Context appContext, String licensePath) {
		try {			
			XmlPullParser licenseReader;
			if (hasAndroid) {
				licenseReader = openAssetLicenseParser();
			} else {
				licenseReader = openHomeLicenseParser();
			}
			String licensee = null;
			String validFrom = null;
			String validUntil = null;
			String units = null;
			String type = null;
			String productPath = null;

			int eventType = -1;

			try {
			  //Loop until the end document is reached or, once the path matched, until the next product tag.
			  while (eventType != XmlPullParser.END_DOCUMENT) {
			    // eventType starts at -1, so the first pass only moves the parser to its first
			    // event.
			    if(eventType == XmlPullParser.START_TAG) {
					String tagName = licenseReader.getName();
					//Determine if this is the tag we are looking to retrieve data from and grab it if so.
					if(tagName.equals("product")) {
						// A product tag ends the previous product's section: if that product was
						// the wanted one, the loop stops so its fields are kept; otherwise a new
						// section starts under the new name.
						if (licensePath.equals(productPath)) {
							break;
						} 
						productPath = licenseReader.getAttributeValue(null, "name");
					} else if(tagName.equals("licensee")) {
						// Each field tag steps once to the following event and reads its text, so
						// a field is expected to hold plain text directly.
						licenseReader.next();
						licensee = licenseReader.getText();
					} else if(tagName.equals("validFrom")) {
						licenseReader.next();
						validFrom = licenseReader.getText();
					} else if(tagName.equals("type")) {
						licenseReader.next();
						type = licenseReader.getText();
					} else if(tagName.equals("validUntil")) {
						licenseReader.next();
						validUntil = licenseReader.getText();
					} else if(tagName.equals("signature")) {
						licenseReader.next();
						// This assigns the static field, so the last parsed value is also what
						// getSignature returns.
						signature = licenseReader.getText();
					} else if(tagName.equals("units")) {
						licenseReader.next();
						units = licenseReader.getText();
					}
				}
				eventType = licenseReader.next();
			  }
			} catch (XmlPullParserException e) {
				throw new LicenseException("Error parsing license file: priritec_license.xml");
			} catch (IOException e) {
				throw new LicenseException("Error parsing license file: priritec_license.xml");
			}

			// productPath holds the last product name seen, which equals licensePath either after
			// the break or when the matching product was the final one in the file.
			if (licensePath.equals(productPath)) {
				if (!verifySignature(licensePath,type,licensee,units,validFrom,validUntil,signature)) throw new LicenseException("Invalid license signature");
			} else {
				throw new LicenseException("No license found for " + licensePath + ".");
			}
			
			// With no type tag the type is inferred: a licensee containing "(eval " after its
			// first character means evaluation, more than one unit means team, otherwise single.
			// For example, units "5" with no eval marker gives team; non-numeric units throw and
			// end up as an "Invalid license" message.
			if (type == null) {
				if (licensee.indexOf("(eval ") > 0) {
					type = "evaluation";
				} else if (Integer.parseInt(units) > 1) {
					type = "team";
				} else {
					type = "single";
				}
			}

			// Dates in the file must follow this pattern and are read as UTC; any other form makes
			// parse throw, which the outer handler reports as an invalid license.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			TimeZone tz = TimeZone.getTimeZone("UTC");
			sdf.setTimeZone(tz);
			Calendar calendar = Calendar.getInstance(tz);
			Date now = calendar.getTime();
			long checkTime = now.getTime();

			// Remembers the last check time to detect a clock set back
			File checkFile;
			if (hasAndroid) {
				// On Android the file lives in the app cache directory, elsewhere in the JVM temp
				// directory.
				checkFile = new File(appContext.getCacheDir(), ".sdfp248jsdf.tmp");		
			} else {
				checkFile = new File(new File(System.getProperty("java.io.tmpdir")), ".sdfp248jsdf.tmp");	
			}

			// A missing or empty file skips this check. A stored time later than now fails it; for
			// example, a stored 1000 ms against a current 900 ms throws.
			if (checkFile.exists() && checkFile.length() > 0) {
				ObjectInputStream cin = new ObjectInputStream(new FileInputStream(checkFile));
				long lastTime = cin.readLong();
				cin.close();
				if (lastTime > now.getTime()) throw new LicenseException("Invalid license. Please set your device to the current time and reboot.");
			}

			// The current time is written before the date checks, so it is recorded even when the
			// license then fails as expired.
			ObjectOutputStream cout = new ObjectOutputStream(new FileOutputStream(checkFile));
			cout.writeLong(now.getTime());
			cout.close();

			Date endDate = sdf.parse(validUntil);	
			
			if (endDate.before(now)) throw new LicenseException("License terminated at: " + endDate);

			// On Android, a classes.dex entry time later than the license end is rejected;
			// getBuildTime returns 0 on any failure, which passes this check.
			if (hasAndroid && getBuildTime(appContext) > endDate.getTime()) throw new LicenseException("Invalid license. Please set your device and development machine to the current time and the same time zone.");
			
			Date startDate;
			// Without validFrom, the start is derived from the end: 10 days earlier for evaluation
			// licenses and 365 days otherwise. An evaluation ending on day 20 of a month therefore
			// starts on day 10.
			if (validFrom == null) {
				Calendar beginCal = Calendar.getInstance(tz);
				beginCal.setTime(endDate);
				beginCal.add(Calendar.DAY_OF_MONTH, "evaluation".equals(type) ? -10 : -365);
				startDate = beginCal.getTime();
			} else {
				startDate = sdf.parse(validFrom);
			}

			if (now.before(startDate)) throw new LicenseException("Invalid license. Please set your device and development machine to the current time and the same time zone.");
			
			return "Licensed to " + licensee;
		} catch (Throwable e) {
			// Any other failure, such as parse, I/O, null or number errors, becomes a
			// LicenseException that carries the original message.
			if (e instanceof LicenseException) throw (LicenseException)e;
			throw new LicenseException("Invalid license: " + e.getMessage());
		}
	}

	/** Attempts to read a license file if it is defined in the home dir path */
	@SneakyThrows
	private static XmlPullParser openHomeLicenseParser() {
		try {
			XmlPullParser licenseReader;
			// Only a missing file maps to the no-license message; other factory or parser errors
			// propagate unchecked through @SneakyThrows.
			String licensePath = System.getProperty("user.home") + "/.pririTec/priritec_license.xml";
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			licenseReader = factory.newPullParser();
			licenseReader.setInput(new FileReader(licensePath));
			return licenseReader;				
		} catch (FileNotFoundException e) {
			throw new LicenseException("No license found, pririTec sessions are limited to 2 minutes.");				
		} 
	}

	/** Attempts to read a license file from the app's private files, the www assets directory or directly from the res/xml directory. */
	@SneakyThrows
	private static XmlPullParser openAssetLicenseParser() {
		// Tries three sources in order and uses the first one found: the app's private file, then
		// the www asset, then an xml resource. Only the first two parsers are made namespace
		// aware.
		XmlPullParser licenseReader;
		try {
			InputStream is = appContext.openFileInput("priritec_license.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			licenseReader = factory.newPullParser();
			licenseReader.setInput(is, null);
		} catch (FileNotFoundException e) {			
			try {
				InputStream is = appContext.getAssets().open("www/priritec_license.xml");
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				licenseReader = factory.newPullParser();
				licenseReader.setInput(is, null);
			} catch (IOException ee) {
				int licResId = appContext.getResources().getIdentifier("priritec_license", "xml", appContext.getPackageName());
				// getIdentifier returns 0 when no res/xml/priritec_license resource exists.
				if (licResId == 0) {
					throw new LicenseException("No license found, pririTec sessions are limited to 2 minutes.");
				}
				licenseReader = appContext.getResources().getXml(licResId);			
			}
		}
		return licenseReader;
	}

	@SneakyThrows
	private static boolean verifySignature(String productId, String type, String licensee, String units, String validFrom, String validUntil, String signature) {
		try {
			RSAPublicKey key = loadPublicKey();
			java.security.Signature verifier = java.security.Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			StringBuilder sb = new StringBuilder();
			sb.append(productId);
			if (type != null) sb.append(type);
			sb.append(licensee);
			sb.append(units);
			if (validFrom != null) sb.append(validFrom);
			sb.append(validUntil);
			verifier.update(sb.toString().getBytes());
			return hasAndroid ? verifier.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT)) : verifier.verify(DatatypeConverter.parseBase64Binary(signature));
		} catch (NoSuchAlgorithmException e) {
			throw new LicenseException("License check failed (NSAE)");
		} catch (InvalidKeySpecException e) {
			throw new LicenseException("License check failed (IKSE)");
		} catch (InvalidKeyException e) {
			throw new LicenseException("License check failed (IKE)");
		} catch (SignatureException e) {
			throw new LicenseException("License check failed (SE)");
		}
	}

	private static RSAPublicKey loadPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {	
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
		return (RSAPublicKey)keyFactory.generatePublic(publicKeySpec);
	}

	@SneakyThrows
	public static InputStream decryptStream(InputStream is) {
		if (is != null) {
			try {
				byte[] wrappedKey = new byte[256];
				is.read(wrappedKey, 0, wrappedKey.length);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");			
				cipher.init(Cipher.UNWRAP_MODE, loadPublicKey());
				Key lAesKey = cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
				Cipher cipher2 = Cipher.getInstance("AES");
				cipher2.init(Cipher.DECRYPT_MODE, lAesKey);
				return new CipherInputStream(is, cipher2);
			} catch (Exception e) {
				throw new IOException("Error unpacking byte data: " + e.getMessage());
			}
		} else {
			throw new IOException("Input stream is null");
		}
	}


	/**
	 * Takes the modification time of the classes.dex entry in the installed package file as the
	 * build time; any failure gives 0.
	 */
	private static long getBuildTime(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			zf.close();
			return time;
		} catch (Exception e) { }
		return 0;
	}
	
	public static boolean getBooleanOption(java.util.Map<String,String> options, String name, boolean defaultValue) {
		String v = options.get(name);
		// Missing or empty values use the default; Boolean.valueOf treats anything other than a
		// case-insensitive "true" as false.
		return v != null && !v.isEmpty() ? Boolean.valueOf(v).booleanValue() : defaultValue;
	}	
	public static int getIntOption(java.util.Map<String,String> options, String name, int defaultValue) {
		String v = options.get(name);
		// A non-numeric value throws NumberFormatException instead of falling back to the default.
		return v != null && !v.isEmpty() ? Integer.parseInt(v) : defaultValue;
	}
	public static String getStringOption(java.util.Map<String,String> options, String name, String defaultValue) {
		String v = options.get(name);
		// An empty value is returned as it is, unlike in the two helpers above.
		return v != null ? v : defaultValue;
	}

	public static android.content.Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(android.content.Context appContext) {
		LicenseManager.appContext = appContext;
	}

	@SneakyThrows
	public static void writeLicenseFile(String licenseText) {
		FileOutputStream fos;

		// With no app context, the file is written under the user's home directory. The
		// .pririTec directory must already exist.
		if (appContext != null) fos = appContext.openFileOutput("priritec_license.xml", android.content.Context.MODE_PRIVATE);
		else fos = new FileOutputStream(System.getProperty("user.home") + "/.pririTec/priritec_license.xml");			

		// Written with the platform default charset. On Android, app private storage is the first
		// place openAssetLicenseParser looks.
		fos.write(licenseText.getBytes());
		fos.close();
	}
	
	/** Returns the contents of an input stream as a string. */ 
    @SneakyThrows
    public static String readStream(InputStream is) {
        // Every line gets CRLF appended, including the last, whatever line endings the input had;
        // a null stream gives an empty result.
        if (is != null) {
          StringBuilder sb = new StringBuilder();
          String line;

          BufferedReader reader = null;

          try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
              sb.append(line).append("\r\n");
            }
          } finally { 
            if (reader != null) {
              // Close errors are ignored, so the collected text is still returned.
              try { reader.close(); } catch (IOException e) {  }
            }
          }
          return sb.toString();
        } else {        
          return "";
        }
    }
	
	public static double currentTimeSeconds() {
		// Milliseconds are divided as a double, so fractions are kept: 1500 ms gives 1.5.
		return System.currentTimeMillis() / 1000d;
	}

	public static String getDeploymentType() {
		// On Android the result depends on which of two classes can be loaded, checked in this
		// order; off Android it is always "proxy".
		if (hasAndroid) {
			try {
				Class.forName("org.priritec.proxy.StartActivity");
				return "app";
			} catch (Exception e) {	}
			try {
				Class.forName("org.priritec.cordova.PririTecPlugin");
				return "plugin";
			} catch (Exception e) {	}
			return "library";
		} else {
			return "proxy";
		}
	}
}
