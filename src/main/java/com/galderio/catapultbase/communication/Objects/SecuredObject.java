package com.galderio.catapultbase.communication.Objects;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * All server transfers have the same basis of an ID and a timestamp, with
 * signature encoded over the key.
 *
 */
public class SecuredObject {
	
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * The player id
	 */
	public String id;
	
	/**
	 * The current time stamp
	 */
	public String challenge;
	
	/**
	 * The hash of the id, the key, the getContent string of this object
	 * and the challenge.
	 */
	public String signature;
	
	/**
	 * Create an object with the player id and the current timestamp
	 * @param id
	 */
	public SecuredObject(String id) {
		this.id = id;
		challenge = Long.toString(System.currentTimeMillis());
	}
	
	/**
	 * Set the signature from the content with the key
	 * @param key
	 */
	public void sign(String key) {
        try {
        	MessageDigest digest = MessageDigest.getInstance("MD5");
        	digest.update(id.getBytes());
        	digest.update(key.getBytes());
        	digest.update(getContent().getBytes("UTF-8"));
        	digest.update(challenge.getBytes());
            signature = bytesToHex(digest.digest());
        }
        catch(NoSuchAlgorithmException e) {
        	e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}


	/**
	 * OVERRIDE THIS
	 * 
	 * Get the content which is unique for the type of message
	 */
	protected String getContent() {
		return "";
	}

}
