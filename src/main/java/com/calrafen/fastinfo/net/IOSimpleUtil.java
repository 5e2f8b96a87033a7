/*
 * Reads an InputStream to its end and returns the bytes decoded with the platform default charset,
 * closing the stream afterwards.
 */
package com.calrafen.fastinfo.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOSimpleUtil {
	
	/**
	 * Returns null when in is null or a read fails; the error is only printed.
	 */
	public static String toString (InputStream in)
	{
		ByteArrayOutputStream bOutput = null;
		String string = null;
		try 
		{		
			if(in != null)
			{
				bOutput = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while(true)
				{
					int len =0;
					len = in.read(buffer);
					if(len == -1)
						break;
					// Copies only the len bytes this read filled, not the whole 1024-byte buffer.
					bOutput.write(buffer, 0, len);
				}
				bOutput.flush();
				string = bOutput.toString();
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(in != null)
			{
				try 
				{
					in.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				finally
				{
					try {
						bOutput.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
		return string;
	}
}
