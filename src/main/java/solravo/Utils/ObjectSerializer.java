/*
 * Turns a Serializable object into a string and back using standard Java serialization. serialize
 * writes the object to bytes and encodes them, and deserialize decodes the string and reads the
 * object back. A null object gives "" and a null or empty string gives null. Any other failure is
 * rethrown wrapped in RuntimeException.
 */
package solravo.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ObjectSerializer is used to convert a Serializable java object
 * to a String object and vice versa, e.g. to store it
 * in the Preferences file. Each byte is written as two
 * letters from 'a' to 'p'.
 */

public class ObjectSerializer {
    public static String serialize(Serializable obj) throws IOException {
        if (obj == null) return "";
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            objStream.close();
            return encodeBytes(serialObj.toByteArray());
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object deserialize(String str) throws IOException {
        if (str == null || str.length() == 0) return null;
        try {
            ByteArrayInputStream serialObj = new ByteArrayInputStream(
                    decodeBytes(str));
            ObjectInputStream objStream = new ObjectInputStream(serialObj);
            return objStream.readObject();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // Shifting and masking yield the high nibble, then the low one, each 0 to 15 added to
            // 'a'. Byte 0x3C gives "dm", and -1 gives "pp" because the mask drops the
            // sign-extended bits.
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }

        return strBuf.toString();
    }

    public static byte[] decodeBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i+=2) {
            char c = str.charAt(i);
            // Expects an even-length string of letters 'a' to 'p'. For "pp", 15<<4 = 240 is stored
            // as -16, and adding 15 yields -1. An odd length makes charAt(i+1) throw.
            bytes[i/2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i+1);
            bytes[i/2] += (c - 'a');
        }
        return bytes;
    }
}
