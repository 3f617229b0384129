/*
 * Downloads an image from a URL into memory and decodes it into a Bitmap. The String overload
 * parses the address and passes it to the URL overload. That overload reads the whole stream into
 * a byte array through buffered streams and then decodes the array. Parse and read failures are
 * logged under Consts.LOG_TAG and give null.
 */
package com.solsarix.classkit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	/**
	 * Buffer size for both streams, 1 * 1024 * 1024 = 1,048,576 bytes; the copy loop still moves
	 * data in 1024-byte chunks.
	 */
	public static int IO_BUFFER_SIZE = 1 * 1024 * 1024;

	public static Bitmap loadBitmapFromUrl(String url) {
		Bitmap result = null;
		try {
			URL imageUrl = new URL(url);
			result = loadBitmapFromUrl(imageUrl);
		}
		catch(Exception e) {
			Log.e(Consts.LOG_TAG, "Invalid URL: " + url, e);
		}
		return result;
	}

	public static Bitmap loadBitmapFromUrl(URL url) {
		Bitmap resultBitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(url.openStream(), IO_BUFFER_SIZE);
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			byte[] buf = new byte[1024];
			int cntBytes = 0;
			while((cntBytes = in.read(buf)) != -1) {
				out.write(buf, 0, cntBytes);
			}
			// Pushes bytes still held in the buffer into dataStream; without it the array could
			// lack the tail of the image.
			out.flush();
			byte[] data = dataStream.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		catch(IOException e) {
			Log.e(Consts.LOG_TAG, "Could not load Bitmap from: " + url, e);
		}
		finally {
			// If in.close() throws, out.close() is skipped; out only wraps an in-memory stream.
			try {
				if(in != null) {
					in.close();
				}
				if(out != null) {
					out.close();
				}
			}
			catch(IOException e) {
				Log.i(Consts.LOG_TAG, "Exception while closing streams", e);
			}
		}
		return resultBitmap;
	}
}
