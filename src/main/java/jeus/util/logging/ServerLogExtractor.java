/*
 * Copies part of the server log into a new temporary file and returns that file's path: the last N
 * lines, N lines from a start time, or every line between a start and an end time. The log to read
 * is chosen from the start time's date. A start position is found by scanning back from the end
 * and then binary searching over byte offsets, comparing the 19 characters after a leading "["
 * with the given time as strings. The caller removes the temporary file with removeTempLogFile.
 */
package jeus.util.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jeus.server.JeusServerException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.properties.JeusBootstrapPropertyValues;
import jeus.util.message.JeusMessage_Server;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

public class ServerLogExtractor {
	private final int DEFAULT_LINE_VALUE = 100;
	private final String DEFAULT_LOG_FILE_NAME = "JeusServer.log";
	
	/**
	 * Index 0 holds the log to read and index 1 a newly created temporary file in the server's
	 * temporary directory.
	 */
	public List<String> getLogFileName(String baseTime) {
		ServerContext serverContext = JeusEnvironment.currentServerContext();
		List<String> logFileName = new ArrayList<String>();
		String originFileName = serverContext.getServerLogDirPath() + File.separator + DEFAULT_LOG_FILE_NAME;
		
		if(baseTime != null) {
			// A start time not beginning with today's yyyy.MM.dd maps to JeusServer_ plus its
			// first space-separated token without dots; if that file does not exist, the current
			// log is used.
			if(!baseTime.startsWith(new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis()))))
				originFileName = serverContext.getServerLogDirPath() + File.separator + "JeusServer_" + baseTime.split(" ")[0].replace(".", "") + ".log";
			File f = new File(originFileName); 
			if(!f.exists()) originFileName = serverContext.getServerLogDirPath() + File.separator + DEFAULT_LOG_FILE_NAME;
			logFileName.add(originFileName);
		} else 
			logFileName.add(serverContext.getServerLogDirPath() + File.separator + DEFAULT_LOG_FILE_NAME);
		
		try {
			logFileName.add(File.createTempFile("temp", "ServerLogFile", new File(serverContext.getTmpDirPath())).getPath());
		} catch(Exception e) {}
		
		return logFileName;
	}
	
	public String getLogText(String baseTime, String endTime, int numberOfLine) throws IOException {
		final int LINE = 100;
		// The server log's handler buffers its lines: what is logged so far is written out first.
		JeusLogger.getLogger("jeus").flush();
		List<String> logFileName = getLogFileName(baseTime);
		String originalLogFileName = logFileName.get(0);
		String resultFileName = logFileName.get(1);
		
		if(!new File(originalLogFileName).exists()) throw new IOException(JeusMessageBundles.getMessage(JeusMessage_Server._410));
		// Zero means 100 lines; any other value is used as given.
		int line = (numberOfLine == 0) ? LINE : numberOfLine;
		
		if(baseTime == null) 
			getLogTextWithOutTime(originalLogFileName, resultFileName, line);
		else if(endTime == null)
			getLogTextWithBaseTime(originalLogFileName, resultFileName, baseTime, line);
		else
			getLogTextWithBaseAndEndTime(originalLogFileName, resultFileName, baseTime, endTime);
		
		return resultFileName;
	}
	
	public boolean removeTempLogFile(String tempLogFileName) {
		try {
			File f = new File(tempLogFileName);
			return f.delete();
		} catch(Exception e) {
			return false;
		}
	}
	
	private void getLogTextWithOutTime(String originalLogFileName, String resultFileName, int line) throws IOException {
		BufferedWriter out = null;
		final byte NEW_LINE_CHAR = 10;
		final int BUFFER_SIZE = 1024;
		int lineCount = 0;
		
		try {
			out = new BufferedWriter(new FileWriter(resultFileName));
			
			RandomAccessFile file = new RandomAccessFile(originalLogFileName, "r");
			long fileSize = file.length();
			long pos = fileSize - 5;
			do {
				file.seek(pos);
				if(file.readByte() == NEW_LINE_CHAR) {
					lineCount++;
					if(lineCount == line) break;
				}
				pos--;
			} while (pos != -1);
			file.seek(pos + 1);
			
			while (file.getFilePointer() != file.length()) {
				// Bytes a short read leaves unfilled stay zero and are removed by the replace;
				// text is decoded with the default charset.
				byte[] buff = new byte[BUFFER_SIZE];
				file.read(buff);
				String text = new String(buff).replace("\0", "");
				out.write(text);
			}
			
			file.close();
			out.close();
		} finally {
			try { if(out != null) out.close(); } catch (Exception e) {}
		}
	}

	private void getLogTextWithBaseTime(String originalLogFileName, String resultFileName, String baseTime, int line) throws IOException {
		BufferedWriter out = null;
		String text;
		int lineCount = 0;
		
		try {
			RandomAccessFile file = getFileWithFilePointerLocation(originalLogFileName, baseTime);
			out = new BufferedWriter(new FileWriter(resultFileName));
			while (file.getFilePointer() != file.length()) {
				// readLine turns each byte into one char, so encoding as ISO-8859-1 recovers the
				// raw bytes and decoding them as UTF-8 restores multibyte characters.
				text = new String(file.readLine().getBytes("ISO-8859-1"), "UTF-8");
				out.write(text);
				out.newLine();
				lineCount++;
				if(lineCount == line) break; 
			}
			file.close();
			out.close();
		} finally {
			try { if(out != null) out.close(); } catch (Exception e) {}
		}
	}
	
	private void getLogTextWithBaseAndEndTime(String originalLogFileName, String resultFileName, String baseTime, String endTime) throws IOException {
		BufferedWriter out = null;
		String text;
		
		try {
			RandomAccessFile file = getFileWithFilePointerLocation(originalLogFileName, baseTime);
			out = new BufferedWriter(new FileWriter(resultFileName));
			while (file.getFilePointer() != file.length()) {
				text = new String(file.readLine().getBytes("ISO-8859-1"), "UTF-8");
				// A record line whose time sorts after endTime ends the copy; lines without a
				// leading "[" such as stack trace lines are always copied.
				if(text.length() > 20 && text.startsWith("[") && text.substring(1, 20).compareTo(endTime) > 0) break;
				out.write(text);
				out.newLine();
			}
			file.close();
			out.close();
		} finally {
			try { if(out != null) out.close(); } catch (Exception e) {}
		}
	}
	
	private RandomAccessFile getFileWithFilePointerLocation(String originalLogFileName, String baseTime) throws IOException {
		final byte NEW_LINE_CHAR = 10;
		boolean startFlag = false;
		
		RandomAccessFile file = new RandomAccessFile(originalLogFileName, "r");
		long fileRight = file.length();
		long fileMid;
		long fileLeft = 0;
		// Scans backward from 20 bytes before the end for the last line that starts a record; a
		// last record earlier than baseTime means there is nothing to extract.
		long pos = fileRight - 20;
		String textLine, text;
		
		do {
			file.seek(pos - 1);
			if(file.readByte() == NEW_LINE_CHAR) {
				textLine = file.readLine();
				if(textLine.length() > 20) {
					if(textLine.startsWith("[") && textLine.substring(1, 20).compareTo(baseTime) < 0) 
						throw new IOException(new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._411)));
					else if(textLine.startsWith("[") && textLine.substring(1, 20).compareTo(baseTime) >= 0) {
						pos = fileRight;

						// binary search for the first log line at or after baseTime
						while (!startFlag && fileLeft < fileRight) {
							// Each step backs up from the midpoint to the preceding newline and
							// reads forward to the next record line.
							fileMid = (fileLeft + fileRight) / 2;
							pos = fileMid;

							do {
								file.seek(pos);
								if(file.readByte() == NEW_LINE_CHAR) break;
								pos--;
							} while (pos !=  -1);
							
							// No newline before the midpoint means the match is at the start of
							// the file.
							if(pos == -1) {
								pos = 0;
								break;
							}
							
							do {
								text = file.readLine();
							} while(text != null && !(text.length() > 20 && text.startsWith("[")));
							
							// past the start of the last record, as in the stack trace that ends the log
							if(text == null) fileRight = fileMid;
							else if(text.length() > 20) {
								// An earlier record is followed to the next one: if that one is at
								// or after baseTime it is the first match, otherwise the search
								// moves right.
								if(text.startsWith("[") && text.substring(1, 20).compareTo(baseTime) < 0) {
									do {
										text = file.readLine();
									} while(!(text.length() > 20 && text.startsWith("[")));
									if(text.substring(1, 20).compareTo(baseTime) >= 0) {
										startFlag = true;
										// back over the line and the separator the log's lines end with
										pos = file.getFilePointer() - text.length() - JeusBootstrapPropertyValues.lineSeparator.length();
									} else fileLeft = fileMid; 
								} else fileRight = fileMid;
							}
						}
						// The pointer is left at the chosen line so the caller reads forward from
						// it.
						file.seek(pos);
						return file;
					}
				}
			}
			pos--;
		} while (pos != -1);
		
		// Reached when no record line is found anywhere while scanning back to the start of the
		// file.
		throw new IOException(new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Server._411)));
	}
}
