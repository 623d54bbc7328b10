/*
 * Carries a numeric HRESULT as an IOException, so it can travel along paths that already throw I/O
 * errors, and converts it to and from NDR form. writeTo opens a structure, writes four zero-valued
 * leading fields, then the hresult, then a trailing zero, and closes the structure. The NdrReader
 * constructor opens the same structure, reads the four leading fields and discards their values,
 * and keeps the fifth value read as the hresult.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Exception carrying an HRESULT.
 */
final class HResultException extends IOException
        {

    private long hresult;

    /**
     * <p>Returns the HRESULT of this error.</p>
     *
     * @return the HRESULT of this error
     */
    long getHResult()
    {
        return hresult;
    }

    HResultException(long hresult)
            {
        this.hresult= hresult;
    }

    void writeTo(NdrWriter ndr)
            throws IOException
            {
        ndr.begin(decryptString(""));

        ndr.writeUnsignedLong(0,decryptString(""),decryptString(""));
        ndr.writeUnsignedShort(0,decryptString(""),decryptString(""));
        ndr.writeUnsignedSmall(0,decryptString(""),decryptString(""));
        ndr.writeUnsignedSmall(0,decryptString(""),decryptString(""));
        ndr.writeUnsignedLong(hresult,decryptString(""),decryptString(""));
        ndr.writeUnsignedLong(0,decryptString(""),decryptString(""));

        ndr.end();
    }

    HResultException(NdrReader ndr)
            throws IOException
            {
        ndr.begin(decryptString(""));

        ndr.readUnsignedLong(decryptString(""),decryptString(""));
        ndr.readUnsignedShort(decryptString(""),decryptString(""));
        ndr.readUnsignedSmall(decryptString(""),decryptString(""));
        ndr.readUnsignedSmall(decryptString(""),decryptString(""));
        hresult= ndr.readUnsignedLong(decryptString(""),decryptString(""));

        ndr.end();
    }

    /**
     * Each char is XORed with one of five constants picked by its index modulo 5, so indexes 0, 5
     * and 10 share the first constant. Running the result through again restores the input, and
     * the output always has the input's length.
     */
    private static String decryptString(String s) {
        char[] charArray = s.toCharArray();
        int len = charArray.length;
        for(int i = 0; i < len; i++) {
            charArray[i] = (char)(charArray[i]^((i%5==0)?67:(i%5==1)?14:(i%5==2)?106:((i%5==3)?39:61)));
        }
        return new String(charArray);
    }
}
