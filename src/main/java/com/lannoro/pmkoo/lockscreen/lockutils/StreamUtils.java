/*
 * Byte-array stream helpers. readStream drains an InputStream into memory in 512-byte chunks and
 * closes it. gzipCompress and gzipDeCompress pass a byte array through a GZIP output or input
 * stream. Each method returns null for null input or on any caught failure, printing the stack
 * trace instead of throwing. HttpClientUtils uses readStream for every response body.
 */
package com.lannoro.pmkoo.lockscreen.lockutils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class StreamUtils {
	
	/**
	 * 传入一个InputStream, 读取出Stream数据并close该stream.
	 * 
	 * @param is
	 * @return byte[] 读取的数据;或null 如传入的is=null,或读取过程中出现exception.
	 */
	public static byte[] readStream(InputStream is) {
		// Null for a null stream or a read error. A non-null stream is closed in every case.
		byte[] tmpAndRet = null;
		
		if (is != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			
			try {
				final byte[] buffer = new byte[512];
				int readLenTmp = 0;
		        // read returns -1 only at end of stream; each chunk of up to 512 bytes is appended
		        // in order.
		        while ((readLenTmp = is.read(buffer, 0, buffer.length)) != -1) {
		        	bao.write(buffer, 0, readLenTmp);
		        }
		        
		        bao.flush();
		        
		        tmpAndRet = bao.toByteArray();

			} catch (IOException ioe) {
				ioe.printStackTrace();
				// Any bytes already read are discarded, so a partial body never comes back.
				tmpAndRet = null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				
				if (bao != null) {
					try {
						bao.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}		
			}
		}
		
		return tmpAndRet;
	}
	
	/**
	 * An empty input still produces a valid gzip stream consisting only of header and trailer.
	 */
	public static byte[] gzipCompress(final byte[] src) {
		byte[] tmpAndRet = null;
		if (src != null) {
			ByteArrayInputStream bais = null;
			ByteArrayOutputStream baos = null;
			GZIPOutputStream gZIPOutputStream = null;
			try {
				bais = new ByteArrayInputStream(src);
				baos = new ByteArrayOutputStream();
				gZIPOutputStream = new GZIPOutputStream(baos);
				
				final byte[] buffer = new byte[512];
				int tmpLen = 0;
				while ((tmpLen = bais.read(buffer, 0, buffer.length)) != -1) {
					gZIPOutputStream.write(buffer, 0, tmpLen);
				}
				
				gZIPOutputStream.flush();
				// finish writes the gzip trailer; toByteArray must come after it, or the bytes
				// would be incomplete and fail to decompress.
				gZIPOutputStream.finish();
				
				tmpAndRet = baos.toByteArray();
				
			} catch (Exception gie) {
				gie.printStackTrace();
			} finally {
				if (gZIPOutputStream != null) {
					try {
						gZIPOutputStream.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}				
				}
				
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
		
		return tmpAndRet;
	}
	
	/**
	 * The input must be complete gzip data; otherwise an exception is caught and null is returned.
	 */
	public static byte[] gzipDeCompress(final byte[] src) {
		byte[] tmpAndRet = null;
		
		if (src != null) {
			ByteArrayInputStream bais = null;
			ByteArrayOutputStream baos = null;
			GZIPInputStream gZIPInputStream = null;
			try {
				bais = new ByteArrayInputStream(src);
				// The constructor reads the gzip header at once, so data that is not gzip fails
				// here.
				gZIPInputStream = new GZIPInputStream(bais);
				baos = new ByteArrayOutputStream();
				
				final byte[] buffer = new byte[512];
				int tmpLen = 0;
				while ((tmpLen = gZIPInputStream.read(buffer, 0, buffer.length)) != -1) {
					baos.write(buffer, 0, tmpLen);
				}
				
				baos.flush();
				
				tmpAndRet = baos.toByteArray();
			} catch (Exception gie) {
				gie.printStackTrace();
			} finally {
				// The streams are closed from the gzip wrapper outward. Each close failure is
				// printed and the next close still runs.
				if (gZIPInputStream != null) {
					try {
						gZIPInputStream.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}				
				}
				
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
		
		return tmpAndRet;
	}

}
