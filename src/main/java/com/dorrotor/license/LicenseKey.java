/*
 * Builds, checks and reads back 13-byte license records carried as 21-character base-32 text.
 * create packs a seven-character serial, a random 13-bit value, a 24-bit minute count and four
 * bytes from an i digest into one block, passes it through f's c method with the key, and encodes
 * it. The two-argument constructor decodes the text, runs f's d method with the secret, and
 * compares the stored four bytes against a fresh digest in validate; parse then fills serial,
 * version and date from the block. Encoding and decoding share the bit layout, so the two must
 * change together.
 */
package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.f;
import com.dorrotor.license.Acme.Crypto.i;

import java.util.Date;
import java.util.GregorianCalendar;

public class LicenseKey
{
    /**
     * Keeps the 21-character base-32 text exactly as given; toString returns it unchanged.
     */
    private String  encodedKey = null;
    private String  secret     = null;
    private String  serial     = null;
    private Date    date       = null;
    /**
     * Stays -1, like the null fields above, until parse succeeds.
     */
    private int     version    = -1;
    
    /**
     * Passed to xorChars to produce the alphabet that toBase32 indexes with each 5-bit group.
     */
    private final static String empty = "";
    
    /**
     * Indexed by character minus '2'; each entry is the 5-bit value for that character, and -1
     * marks a character that fromBase32 rejects.
     */
    private static final byte[] decodeTable =
    {
         26, 27, 28, 29, 30, 31, -1, -1,      -1, -1, -1, -1, -1, -1, -1,  0, 
         1,   2,  3,  4,  5,  6, 7,  8,       9, 10, 11, 12, 13, 14, 15, 16,
         17, 18, 19, 20, 21, 22, 23, 24,      25, -1, -1, -1, -1, -1, -1,  0,
         1,   2,  3,  4,  5,  6, 7,  8,       9, 10, 11, 12, 13, 14, 15, 16,
         17, 18, 19, 20, 21, 22, 23, 24,      25,
    };
    
    /**
     * A malformed string makes validate throw IllegalArgumentException; a well-formed string whose
     * check bytes differ yields an object with null serial and date and version -1, and no
     * exception.
     */
    public LicenseKey(String encodedKey, String secret) throws Exception
    {
        this.encodedKey = encodedKey;
        this.secret = secret;
        
        if (validate())
            parse();
    }

    public LicenseKey()
    {
        
    }
    
    
    /**
     * Stamps the key with the current time, stored to the minute.
     */
    public static LicenseKey create(String serial, String key) throws Exception
    {
        return create(serial, 
                      new Date(),
                      key);
    }
    
    
    /**
     * Block layout: bytes 0-4 hold the 35-bit packed serial, the low 5 bits of byte 4 plus byte 5
     * hold the 13-bit random value, bytes 6-8 hold minutes, and bytes 9-12 hold check bytes.
     */
    public static LicenseKey create(String serial,
                                    Date date,
                                    String key) throws Exception
    {
        int ptr = 0;
        byte data[] = new byte[13];
        
        { 
            // After upper-casing, letters and spaces pass through and every other byte becomes
            // '_', so each character packs into 5 bits: '_' minus 'A' is 30.
            serial = serial.toUpperCase();
            byte[] serialBA = serial.getBytes();
            // massage the serial
            for (int i = 0; i < serial.length(); i++)
            {
                int ch = serialBA[i];
      
                if (ch < 'A' || ch > 'Z')  // We except 'not-A to Z' chars.
                {
                    if (ch != ' ')  // Check to see if it is a space.
                        serialBA[i] = '_'; // Replace with a "_"
                    else if (ch > 'Z') // Any thing greater than Z must go.
                        serialBA[i] = '_';
                }
            }
            
            serial = new String(serialBA);
            
            // make sure the serial is 7 bytes
            int length = serial.length();
            // Both branches use 5 bytes; a longer serial is cut to its first 7 characters by
            // packChars, and a shorter one is padded with spaces, e.g. "CAT" becomes "CAT" plus
            // four spaces.
            if (length > 7)
                length = 5;
            else
            {
                String tempSerial = serial;
                for (int i = 0; i < 7 - serial.length(); i++)
                    tempSerial += " ";
                
                serial = tempSerial;
                length = 5;
            }
            
            // stick it into an array
            byte ser[] = new byte[length];
            // For "CAT": C=2 sets data[0] to 2<<3=0x10, A=0 adds nothing, and T=19 at bit 10 sets
            // data[1] to 19<<1=0x26.
            packChars(serial, ser, 7);
            for (int i = 0; i < ser.length; i++)
                data[ptr++] = ser[i];
        }
        
        { 
            // put the version in
            int rnd_value = (int)(Math.random() * 100000) % 8192;
            // rnd_value is 0..8191, 13 bits; its top 5 bits go into byte 4's low 5 bits, which the
            // 35-bit serial leaves clear. E.g. 2848=0x0B20 gives byte 4 |= 0x0B and byte 5 = 0x20.
            data[(ptr - 1)] = (byte) (data[(ptr - 1)] | (byte) (rnd_value >> 8));
            data[ptr++] = (byte) rnd_value;
        }
        
        { 
            // then get the number of minutes since the reference date
            GregorianCalendar cal = new GregorianCalendar(2000, 0, 0, 0, 0, 0);
            // Only the low 24 bits are stored, big-endian, so up to 16,777,215 minutes (about 31.9
            // years) survive; larger counts lose their high bits.
            int minutes = (int)((date.getTime() - cal.getTime().getTime()) / (60 * 1000));
            
            for (int i = 0; i < 3; i++)
                data[ptr++] = (byte) (minutes >> (2 - i) * 8);
        }
        
        { 
            // validate recomputes these four bytes over bytes 0-8 of the decoded block, so any
            // change to the layout above must keep those 9 bytes first.
            i sha = new i();
            // hash the first 9 bytes
            sha.d(data, 0, 9);
            
            // copy the first 4 bytes of the sha in
            for (int i = 0; i < 4; i++)
                data[9 + i] = sha.d()[i];
        }
        
        // encrypt with the secret
        f secretKey = new f(key);
        byte[] encryptedData = new byte[13];
        // A key made here passes validate only if f's d method with the same secret gives back
        // this block.
        secretKey.c(data, 0, encryptedData, 0, 13);
        
        // 13 bytes encode to 21 characters; the constructor then validates and parses, so the
        // result has serial, version and date filled in.
        String gy = toBase32(encryptedData);
        return new LicenseKey(gy, key);
    }
    
    
    /**
     * Re-runs validate, so calling it on a bad key throws instead of leaving partial fields.
     */
    private void parse() throws Exception
    {
        // do some validation
        if (validate() != true)
            throw new IllegalArgumentException(xorChars("") + encodedKey + xorChars(""));
        
        // do the base32 -decoding
        byte[] decodedKey = fromBase32(encodedKey);
        
        // do the decryption
        f secretKey = new f(secret);
        byte[] decryptedKey = new byte[13];
        secretKey.d(decodedKey, 0, decryptedKey, 0, 13);
        
        byte[] decodedSerial = new byte[5];
        for (int i = 0; i < 5; i++)
            decodedSerial[i] = decryptedKey[i];
        
        // clear the version bits
        decodedSerial[4] = (byte) (decodedSerial[4] & 0xe0);
        // Keeping only the top 3 bits of byte 4 strips the version bits, leaving the serial's last
        // character bits for unpackChars.
        serial = unpackChars(decodedSerial, 7);
        
        int v = 0;
        // get the version
        v |= (int) (decryptedKey[4] << 8) & 0x1fff;
        v |= (int) (decryptedKey[5] & (int)0xff);
        
        version = v;
        // get the date
        int d = 0;
        // Rebuilds the 24-bit big-endian minute count; the & 0xff stops sign extension from
        // setting high bits.
        for (int i = 0; i < 3; i++)
            d |= ((decryptedKey[6 + i] & 0xff) << (2 - i) * 8);
        
        // The largest count, 16,777,215 minutes, is 1,006,632,900 seconds, which still fits in an
        // int; the long cast below keeps the millisecond product from overflowing.
        d *= 60;
        
        // add the seconds since the reference date
        date = new Date(new GregorianCalendar(2000, 0, 0, 0, 0, 0).getTime().getTime() + ((long)d * 1000));
    }
    
    
    /**
     * Decodes afresh and sets no fields; malformed text throws IllegalArgumentException from
     * fromBase32 rather than returning false.
     */
    public boolean validate() throws Exception
    {
        boolean valid = false;
        
        byte[] decryptedKey = new byte[13];
        byte[] decodedLicense = LicenseKey.fromBase32(encodedKey);
        // make a secret key
        f secretKey = new f(secret);
        secretKey.d(decodedLicense, 0, decryptedKey, 0, 13);
        
        int sha = 0;
        // Joins bytes 9-12 big-endian into one int so they can be compared with the recomputed
        // digest bytes in one test.
        for (int i = 0; i < 4; i++)
            sha |= (int)((decryptedKey[9 + i] & 0xff) << (3 - i) * 8);
        
        // check the hash
        i cs = new i();
        // hash the first 9 bytes
        cs.d(decryptedKey, 0, 9);
        
        int sha_orig = 0;
        for (int i = 0; i < 4; i++)
            sha_orig |= (int)((cs.d()[i] & 0xff) << (3 - i) * 8);

        valid = sha == sha_orig;
        return valid;
    }
    

    /**
     * Writes length 5-bit codes most-significant-bit first into data, which must start zeroed and
     * hold at least ceil(5*length/8) bytes; str must have at least length bytes. A space is 26 and
     * a letter is 0-25.
     */
    private static int packChars(String str, byte data[], int length)
    {
        byte[] str_ba = str.getBytes();
        int mem = 0;
        
        for (int i = 0; i < length; i++)
        {
            byte result;
            
            if (str_ba[i] == ' ')
                result = 26;
            else
                result = (byte) (str_ba[i] - 'A');
            
            // A code starting at bit offset 0-3 ends by bit 7, so it fits in the current byte.
            if ((mem % 8) <= 3)
            {
                // simple case
                data[mem / 8] = (byte) (data[mem / 8] | (result << (3 - (mem % 8))));
            }
            else
            {
                // not so simple - we have to span two bytes
                data[mem / 8] = (byte) (data[mem / 8] | (result >> ((mem % 8) - 3)));
                // Assigns rather than ORs, because the next byte has not been written yet.
                data[(mem / 8) + 1] = (byte) (result << (11 - (mem % 8)));
            }
            mem += 5;
        }
        
        return mem % 8;
    }


    /**
     * Reverses packChars, reading count 5-bit codes and adding 'A'; code 26 turns back into a
     * space and code 30 into '_'.
     */
    private static String unpackChars(byte data[], int count)
    {
        byte result[] = new byte[count];
        int mem = 0;
        
        for (int i = 0; i < result.length; i++)
        {
            int temp;
            
            if ((mem % 8) <= 3)
            {
                // simple case
                temp = (data[mem / 8] >>> (3 - (mem % 8))) & 0x1f;
            }
            else
            {
                // not so simple - we have to span two bytes
                int next = ((mem / 8) + 1 >= data.length) ? 0 : (data[(mem / 8) + 1] & 0xff);
                // Keeps the low bits of the current byte and shifts them up to join the top bits
                // of the next; e.g. at bit 30, byte 3's low 2 bits join byte 4's top 3 bits.
                temp = ((data[mem / 8] & (0xff >>> (mem % 8)))
                        << ((mem % 8) - 3))
                        | (next >>> (11 - (mem % 8)));
            }
            
            result[i] = (byte) (temp + 'A');
            // 'Z'+1 is code 26, the padding space written by packChars.
            if (result[i] == ('Z' + 1))
            {
                result[i] = ' ';
            }
            
            mem += 5;
        }
        
        return new String(result);
    }


    public String toString()
    {
        return encodedKey;
    }
    
    public String getSerial()
    {
        return serial;
    }
    
    public int getVersion()
    {
        return version;
    }
    
    public Date getDate()
    {
        return date;
    }
    
    
    /**
     * Turns each 5 input bytes into 8 characters; a shorter tail ends with one character holding
     * the leftover bits shifted up and zero-filled, which fromBase32 requires.
     */
    private static String toBase32(byte[] data)
    {
        StringBuffer buff = new StringBuffer((data.length * 8 + 4) / 5);
        
        int d, carry;
        for (int i = 0; i < data.length; )
        {
            d = data[i++] & 0xff;
            buff.append(xorChars(empty).charAt(d >> 3));
            carry = (d & 7) << 2;
            
            if (i >= data.length)
            {
                buff.append(xorChars(empty).charAt(carry));
                break;
            }
            
            d = data[i++] & 0xff;
            buff.append(xorChars(empty).charAt(carry | (d >> 6)));
            buff.append(xorChars(empty).charAt((d >> 1) & 0x1f));
            carry = (d & 1) << 4;
            
            if (i >= data.length)
            {
                buff.append(xorChars(empty).charAt(carry));
                break;
            }
            
            d = data[i++] & 0xff;
            buff.append(xorChars(empty).charAt(carry | (d >> 4)));
            carry = (d & 0xf) << 1;
            
            if (i >= data.length)
            {
                buff.append(xorChars(empty).charAt(carry));
                break;
            }
            
            d = data[i++] & 0xff;
            buff.append(xorChars(empty).charAt(carry | (d >> 7)));
            buff.append(xorChars(empty).charAt((d >> 2) & 0x1f));
            carry = (d & 3) << 3;
            
            if (i >= data.length)
            {
                buff.append(xorChars(empty).charAt(carry));
                break;
            }
            
            d = data[i++] & 0xff;
            buff.append(xorChars(empty).charAt(carry | (d >> 5)));
            buff.append(xorChars(empty).charAt(d & 0x1f));
        }
        
        return buff.toString();
    }
    
    
    /**
     * Decodes a base-32 string; throws IllegalArgumentException on an
     * invalid length, an invalid character or non-zero trailing bits.
     */
    private static byte[] fromBase32(String encodedStr) throws IllegalArgumentException
    {
        // work out the decoded length
        int length = encodedStr.length();
        int dataLength;
        
        // The loop can stop only after the 2nd, 4th, 5th, 7th or 8th character of a group, so
        // remainders of 1, 3 or 6 would make it read past the end.
        switch (length % 8)
        {
        case 1: 
        case 3: 
        case 6:
            throw new IllegalArgumentException(xorChars(""));
        default: 
            // Rounds down, e.g. 21 characters give 105/8 = 13 bytes.
            dataLength = length * 5 / 8;
            break;
        }
        byte data[] = new byte[dataLength];
        
        for (int i = 0, n = 0; i < length; )
        {

            // get 1st 5 bits
            int composite = encodedStr.charAt(i++) - '2';
            // The range check comes before the table lookup so characters below '2' or past the
            // table never index outside it.
            if ((composite < 0) || (composite >= decodeTable.length) ||
                ((composite = decodeTable[composite]) == -1))
                throw new IllegalArgumentException(xorChars(""));
            
            byte partial = (byte) (composite << 3);
            
            // get 2nd 5 bits
            composite = encodedStr.charAt(i++) - '2';
            if ((composite < 0) || (composite >= decodeTable.length) ||
                ((composite = decodeTable[composite]) == -1))
                throw new IllegalArgumentException(xorChars(""));
            
            data[n++] = (byte) (partial | (composite >> 2));
            partial = (byte) ((composite & 3) << 6);
            
            // Any nonzero bit left over means the text was not produced by toBase32.
            if (i >= length)
            {
                // leftover bits must be zero
                if (partial != 0)
                    throw new IllegalArgumentException(xorChars(""));
                return data;
            }
            
            // get 3rd 5 bits
            composite = encodedStr.charAt(i++) - '2';
            if ((composite < 0) || (composite >= decodeTable.length) ||
                ((composite = decodeTable[composite]) == -1))
                throw new IllegalArgumentException(xorChars(""));
            
            partial |= (byte) (composite << 1);
            
            // get 4th 5 bits
            composite = encodedStr.charAt(i++) - '2';
            if ((composite < 0) || (composite >= decodeTable.length) ||
                ((composite = decodeTable[composite]) == -1))
                throw new IllegalArgumentException(xorChars(""));
            
            data[n++] = (byte) (partial | (composite >> 4));
            partial = (byte) ((composite & 0xf) << 4);
            
            if (i >= length)
            {
                if (partial != 0)
                    throw new IllegalArgumentException(xorChars(""));
                return data;
            }
            
            // get 5th 5 bits
            composite = encodedStr.charAt(i++) - '2';
            if ((composite < 0) || (composite >= decodeTable.length) ||
                ((composite = decodeTable[composite]) == -1))
                throw new IllegalArgumentException(xorChars(""));
            
            data[n++] = (byte) (partial | (composite >> 1));
            partial = (byte) ((composite & 1) << 7);
            
            if (i >= length)
            {
                if (partial != 0)
                    throw new IllegalArgumentException(xorChars(""));
                return data;
            }
            
            // get 6th 5 bits
            composite = encodedStr.charAt(i++) - '2';
            if ((composite < 0) || (composite >= decodeTable.length) ||
                ((composite = decodeTable[composite]) == -1))
                throw new IllegalArgumentException(xorChars(""));
            
            partial |= (byte) (composite << 2);
            
            // get 7th 5 bits
            composite = encodedStr.charAt(i++) - '2';
            if ((composite < 0) || (composite >= decodeTable.length) ||
                ((composite = decodeTable[composite]) == -1))
                throw new IllegalArgumentException(xorChars(""));
            
            data[n++] = (byte) (partial | (composite >> 3));
            partial = (byte) ((composite & 7) << 5);
            
            if (i >= length)
            {
                if (partial != 0)
                    throw new IllegalArgumentException(xorChars(""));
                return data;
            }
            
            // get 8th 5 bits
            composite = encodedStr.charAt(i++) - '2';
            if ((composite < 0) || (composite >= decodeTable.length) ||
                ((composite = decodeTable[composite]) == -1))
                throw new IllegalArgumentException(xorChars(""));
            
            data[n++] = (byte) (partial | composite);
        }
        
        return data;
    }
    
    
    /**
     * XORs each character with a value chosen by its position modulo 5 (109, 112, 74, 92, 42);
     * applying it twice returns the input.
     */
    private static String xorChars(String s)
    {
        int salt = 0;
        char result[] = s.toCharArray();
        for (int i = 0, n = result.length; i < n; i++)
        {
            salt = 0;
            switch (i % 5)
            {
           case 1:
               salt = 112;
               break;
           case 0:
               salt = 109;
               break;
           case 2:
               salt = 74;
               break;
           case 3:
               salt = 92;
               break;
           default:
                salt = 42;
                break;
            }
            result[i] = (char)(result[i] ^ salt);
        }
        return new String(result);
    }
}
