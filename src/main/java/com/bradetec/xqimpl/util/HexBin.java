package com.bradetec.xqimpl.util;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Hexadecimal text of bytes.
 */
public class HexBin
{
    private HexBin()
    {
    }

    /**
     * @param hexAscii hexadecimal text as ASCII bytes
     * @return the bytes it stands for, or null when it is not hexadecimal
     */
    public static byte[] decode(byte[] hexAscii)
    {
        try
        {
            return HexFormat.of().parseHex(new String(hexAscii, StandardCharsets.US_ASCII));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * @return the hexadecimal text of the bytes, as ASCII bytes
     */
    public static byte[] encode(byte[] raw)
    {
        return HexFormat.of().withUpperCase().formatHex(raw).getBytes(StandardCharsets.US_ASCII);
    }
}
