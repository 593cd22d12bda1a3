/*
 * Sends text requests, optionally followed by file contents, to the server at AppConstant.HOST and
 * AppConstant.PORT, and returns the first line of the reply. Every request ends with "###". Get
 * opens the shared socket through start and then calls Sendmsg on it. Both Send methods open their
 * own socket and store it in the same static field. Errors are printed and yield null, or "" for
 * the upload.
 */
package com.m3.socketconnect;

import com.m3.constant.AppConstant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {
	/**
	 * Sendmsg and close act on whichever socket start or a Send call stored here last.
	 */
	private static Socket socket = null;
	private static String end = "###";
	private static String line = "#-#";
	private static BufferedWriter writer = null;
	private static BufferedReader reader;

	public static void start() {
		try {
			socket = new Socket(AppConstant.HOST, AppConstant.PORT);
			// A read that waits longer than 10000 ms throws. The callers catch that, so the reply
			// comes back as null or "".
			socket.setSoTimeout(10000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String Get(String message) {
		start();
		return Sendmsg(message);
	}

	public static String Sendmsg(String message) {
		String str = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			// Only "###" marks the end of the request, since no newline is sent. This writer
			// encodes with the platform default charset, while Send uses UTF-8.
			writer.write(message + end);
			writer.flush();

			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			str = reader.readLine();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	public static String Send(String info) {
		String result = null;
		try {
			socket = new Socket(AppConstant.HOST, AppConstant.PORT);
			socket.setSoTimeout(10000);
			OutputStream os = socket.getOutputStream();// 输出流
			os.write(info.getBytes("UTF-8"));
			os.write(end.getBytes());
			// Half-closes the socket so the server's read ends, while the input side stays open
			// for the reply.
			socket.shutdownOutput();
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			result = br.readLine();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	/*
	 * 上传图片
	 */
	public static String Send(String info, String[] filePaths) {
		String newName = "head.jpg";
		try {
			socket = new Socket(AppConstant.HOST, AppConstant.PORT);
			socket.setSoTimeout(10000);
			
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
		
			dos.write(info.getBytes("UTF-8"));
				if (filePaths != null && filePaths.length > 0) {
					// "#-#" separates the text from the files. Each file then gets a header naming
					// it head.jpg, ended by "#-#", followed by its raw bytes copied in 8192-byte
					// chunks.
					dos.writeBytes(line);
					for (int i = 0; i < filePaths.length; i++) {
						dos.writeBytes("name=\"file1\";filename=" + newName + line);
						FileInputStream fis = new FileInputStream(filePaths[i]);
						byte[] sendBytes = new byte[8192];
						int len;
						while ((len = fis.read(sendBytes, 0, sendBytes.length)) != -1) {
							dos.write(sendBytes, 0, len);
						}
						fis.close();
					}

				}
				dos.writeBytes(end);
				dos.flush();
				BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String msg = br.readLine();
				br.close();
				// Drops the last three characters of the reply line, so "ok###" becomes "ok"; no
				// line, or a shorter one, gives "".
				return msg == null || msg.length() < 3 ? "" : msg.substring(0, msg.length() - 3);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
