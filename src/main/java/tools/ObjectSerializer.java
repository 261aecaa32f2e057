/*
 * Turns a Serializable object into a string of letters from a to p using Java object
 * serialization, and back again. Failures inside serialize and deserialize are swallowed and yield
 * an empty string or null.
 */
package tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {
	/**
	 * Null input and any exception both give an empty string, which deserialize maps back to null.
	 */
	public static String serialize(Serializable o) {
		if(o == null)
			return "";
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);		
			objectOutputStream.writeObject(o);
			objectOutputStream.close();			
			return encodeBytes(byteArrayOutputStream.toByteArray());
		} catch (Exception e)		{
		}
		return "";
	}

	public static Object deserialize(String str) {
		if(str == null || str.length() == 0)
			return null;
		try {		
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes(str));	
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);    
			return objectInputStream.readObject();
		}
		catch (Exception e)	{
		}
		return null;
	}

	// each byte becomes two letters 'a'..'p', one per nibble
	public static String encodeBytes(byte[] bytes) {
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)		{
           // The mask keeps only four bits even for negative bytes: -1 gives 15 twice, so pp, and
           // 0x3C gives d then m.
           strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
           strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
		}
		return strBuf.toString();
	}

	public static byte[] decodeBytes(String str) {
		// Expects an even length; for dm, 3 << 4 = 48, plus 12, gives 60.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i+=2)	{
			char c = str.charAt(i);
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i+1);
			bytes[i/2] += (c - 'a');
		}
		return bytes;
	}
	
}
