/*
 * Converts strings to and from base64 text with JavaMail's MimeUtility stream coders. Both
 * directions turn strings into bytes and back with the platform default charset, so a round trip
 * needs the same default on both ends. Errors are swallowed and the caller gets whatever text was
 * produced.
 */
package trx.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.mail.internet.MimeUtility;

public class MimeCoder 
{
  public static final String ENCODING = "base64";

  public static String encodeString(final String in)
  {
    ByteArrayOutputStream baos = null;
    
    try
    {
      byte[] ba = in.getBytes();
      // The starting size is an estimate only. For 30 input bytes it is 30 + 10 + 1 = 41, and the
      // buffer grows if the 40 base64 characters plus any line breaks need more.
      baos = new ByteArrayOutputStream(ba.length + (ba.length/3) + 1);
      OutputStream encodedStream = MimeUtility.encode(baos, ENCODING);
      encodedStream.write(ba);
      // Flushing makes the encoder write the bytes it still holds, padded, so the last group is in
      // baos before it is read.
      encodedStream.flush();
    }
    catch (Exception e) 
    {
      // errors are ignored; whatever was encoded so far is returned
    }
    finally
    {
      try {baos.close();} catch (Exception e) {}
    }
    
    // Base64 output is ASCII, so the default charset here does not change the text.
    return baos.toString();
  }

  public static String decodeString(final String in)
  {
    InputStream is = null;
    String decode = "";
    BufferedReader br = null;
    
    try
    {
      is = MimeUtility.decode(
        new ByteArrayInputStream(in.getBytes()), ENCODING);
      InputStreamReader cin = new InputStreamReader(is);
      br = new BufferedReader(cin);
      StringBuffer sb = new StringBuffer();
      // Reads one char at a time until read returns -1 at the end of the decoded stream.
      for (int c = br.read(); c != -1; c = br.read())
        sb.append((char) c);
      decode = sb.toString();
      br.close();
    }
    catch (Exception e) 
    {
      // errors are ignored; whatever was decoded so far is returned
    }
    finally
    {
      try
      {
        is.close();
        br.close();
      }
      catch (Exception e) {}
    }
    
    return decode;
  }
}
