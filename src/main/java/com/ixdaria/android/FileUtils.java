/*
 * Static helpers for files in the app's private file storage, reached through a Context. The byte
 * and string readers return null when the file does not exist. IOExceptions from reading, writing
 * or closing are rethrown as RuntimeException.
 */
package com.ixdaria.android;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

	private static final Logger logger = LoggerFactory.getLogger("FileUtils");

	/**
	 * getBytes() encodes with the platform default charset.
	 */
	public static void writeStringToFile (String string, String filename, Context context) {
		writeBytesToFile (string.getBytes(), filename, context);
	}

	/**
	 * readLine strips line terminators and nothing is put back, so a file holding "a\nb" returns
	 * "ab". Decoding uses the default charset.
	 */
	public static String readFileToString (String filename, Context context) {

		File file = context.getFileStreamPath(filename);

		if (file.exists()) {
			FileInputStream in = null;

			try {
				in = context.openFileInput(filename);

				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line;

				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

				return sb.toString();
			} catch (IOException e) {
				throw new RuntimeException("Error reading file", e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					throw new RuntimeException("Error reading file to string", e);
				}
			}
		}

		return null;
	}

	/**
	 * Reads the whole file into memory.
	 */
	public static byte[] readFileToBytes (String filename, Context context) {

		File file = context.getFileStreamPath(filename);

		if (file.exists()) {
			FileInputStream in = null;

			try {
				in = context.openFileInput(filename);

				return IOUtils.toByteArray(in);
			} catch (IOException e) {
				throw new RuntimeException("Error reading file", e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					throw new RuntimeException("Error reading file to string", e);
				}
			}
		}

		return null;
	}

	/**
	 * File.lastModified returns 0 when the file does not exist.
	 */
	public static long getLastModified (String filename, Context context) {

		return context.getFileStreamPath(filename).lastModified();
	}

	/**
	 * MODE_PRIVATE replaces any existing content rather than appending.
	 */
	public static OutputStream writeBytesToFile (byte[] bytes, String filename, Context context) {

		FileOutputStream out = null;

		try {
			out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			out.write(bytes);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't save file", e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				throw new RuntimeException("Error writing bytes to file", e);
			}
		}

		return out;
	}

	/**
	 * Unlike the other readers there is no exists check, so a missing file surfaces as a
	 * RuntimeException wrapping FileNotFoundException.
	 */
	public static BitmapDrawable readBitmapFromFile (String filename, Context context) {

		FileInputStream in = null;

		try {
			in = context.openFileInput(filename);
			return new BitmapDrawable(context.getResources(), in);
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Couldn't read file", e);
		} finally {
			try {
				// The stream was never opened if the file is missing
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException("Error reading bitmap from file", e);
			}
		}
	}
}
