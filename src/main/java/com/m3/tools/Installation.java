/*
 * Gives a per-install id: the first call writes a random UUID to a private file if none exists,
 * then reads the file back and caches its text statically.
 */
package com.m3.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

import android.content.Context;

/**
 * 本次安装的唯一标识：第一次调用时生成并存入私有文件，以后都读这个文件。
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	/**
	 * synchronized keeps two first calls from racing to create and read the file. Any I/O failure
	 * surfaces as a RuntimeException and leaves sID null, so a later call tries again.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
