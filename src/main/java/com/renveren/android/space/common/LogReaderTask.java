/*
 * Copies this app's logcat output into a text file under the path from Util, reading it line by
 * line from a child logcat process and starting a fresh file once the current one passes 20 MB.
 * getInstance lazily builds one shared instance. Its constructor opens the file writers and runs
 * "logcat -c" so capture starts from an empty log. execute starts a background thread running
 * writeToFile, which calls makeFileOut before each line to check the size. stopTask and clear end
 * that loop and close the writers; the loop's finally block also closes the writers and readers.
 */
package com.renveren.android.space.common;

import android.util.Log;

import com.renveren.android.space.app.SpaceApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * 
 * <code>LogReaderTask</code> LoggerTask class implementation will be logging
 * the debug statements from the application in to the log File
 * 
 * <p>
 * The debug statements are logged on to the file with the name
 * <b>SPace_log.txt</b> in the directory given by {@link #ST_LOG_PATH}.
 * <p>
 * When the log file grows beyond the maximum size it is deleted and a new
 * <b>SPace_log.txt</b> is created.
 * 
 */
public class LogReaderTask {
	
	/**
	 * Computed once at class load from the application instance, so the directory is fixed for the
	 * life of the process.
	 */
	public static final String ST_LOG_PATH = Util.getLoggerTaskPath (SpaceApplication.INSTANCE);
	public static final String ST_LOG_FILE = "SPace_log.txt";

	private static final String TAG = "LogReaderTask";

	/**
	 * "-v time" makes logcat prefix each line with its date and time.
	 */
	private final String[] LOGCAT_CMD = new String[] {
		"logcat", "com.renveren.android.space", "-v", "time"
	};
	
	private final String[] LOGCAT_CMD_CLEAR = new String[] {
		"logcat", "-c",
	};
	
	private final int BUFFER_SIZE = 1024;
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; makeFileOut replaces the file only when its length is
	 * strictly greater than this.
	 */
	private final int LOG_FILE_MAX_SIZE = 20 * 1024 * 1024;
	
	private static final String MAKE_FILE_OUT = "::makeFileOut:";
	private static final String WRITE_TO_FILE = "::writeToFile:";
	private static final String STOP_TASK = "::stopTask:";
	
	private Process          logprocess        = null;
	/**
	 * Controls the read loop in writeToFile; cleared by stopTask and by setup or read failures.
	 */
	private boolean          isRunning         = true;
	private static LogReaderTask      logReaderTask;
	private BufferedReader   reader            = null;
	/**
	 * One-element array whose slot holds the line most recently read from logcat.
	 */
	private String []        line              = null;
	private BufferedWriter   bufferedWriter    = null;
	private FileWriter       fileWriter        = null;
	private PrintWriter      writer            = null;
	private Thread           thread            = null;
	
	/**
	 * 
	 * Initiating the <code>LoggerTask</code> instance; opens the log file and
	 * clears the logcat buffer
	 */
	private LogReaderTask () {
		makeFileOut ();
		try {
			// Waits for "logcat -c" to finish, so the capture started later by execute does not
			// copy older buffered entries.
			logprocess = Runtime.getRuntime().exec (LOGCAT_CMD_CLEAR);
			logprocess.waitFor ();
			logprocess.destroy ();
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace ();
		} catch (IOException e) {
			e.printStackTrace ();
		} catch (InterruptedException ie) {
			// Restores the interrupt status that waitFor cleared.
			Thread.currentThread ().interrupt ();
			logprocess.destroy ();
		}
	}

	public static LogReaderTask getInstance () {
		// Built on the first call; later calls return the same object until clear sets it back to
		// null.
		if (logReaderTask == null) {
			logReaderTask = new LogReaderTask ();
		}
		return logReaderTask;
	}

	/**
	 * 
	 * Creates a file if file is does not exists and it will open the
	 * <b>FileWriter, BufferedWriter and PrintWriter</b> to write the logger
	 * messages into the file
	 */
	private void makeFileOut () {
		File makeDir = new File (ST_LOG_PATH);
		File makeLogFile = new File (ST_LOG_PATH + File.separator + ST_LOG_FILE);
		// A non-null writer means the file is already open, so only the size check runs; otherwise
		// this is the first open.
		if (writer != null) {
			// Example: at 20,971,521 bytes the file is deleted, the old PrintWriter is closed, and
			// a new empty file is opened for append. The writers are replaced only if the delete
			// succeeded.
			if (makeLogFile.length () > LOG_FILE_MAX_SIZE) {
				Log.i (TAG, "max File Size Reached");
				try {
					if (makeLogFile.delete ()) {
						writer.close ();
						makeLogFile.createNewFile ();
						fileWriter = null;
						fileWriter = new FileWriter (makeLogFile, true);
						bufferedWriter = null;
						bufferedWriter = new BufferedWriter (fileWriter);
						writer = null;
						writer = new PrintWriter (bufferedWriter, true);
						Log.i (TAG, "New File Created By deleting the existing log file");
					}
				} catch (IOException ioe) {
					Log.e (TAG, MAKE_FILE_OUT + ioe);
				}
			}
		} else {
			// An empty file is created here only when the directory was missing; otherwise the
			// FileWriter below creates it if needed.
			if (!makeDir.exists ()) {
				makeDir.mkdirs ();
				try {
					makeLogFile.createNewFile ();
				} catch (IOException ioe) {
					Log.i (TAG, MAKE_FILE_OUT + ioe);
				}
			}			
			if (makeLogFile.length () > LOG_FILE_MAX_SIZE) {
				Log.i (TAG, "max File Size Reached");
				makeLogFile.delete ();
				try {
					makeLogFile.createNewFile ();
					Log.i (TAG, "New File Created By deleting the existing log file");
				} catch (IOException ioe) {
					Log.e (TAG, MAKE_FILE_OUT + ioe);
				}
			}
			try {
				// Appends when the file already exists, so earlier log lines are kept across
				// restarts.
				fileWriter = new FileWriter (makeLogFile, makeLogFile.exists ());
			} catch (IOException e) {
				Log.i (TAG, MAKE_FILE_OUT + e);
			}
			bufferedWriter = new BufferedWriter (fileWriter);
			// Autoflush is on, so each println reaches the file at once.
			writer = new PrintWriter (bufferedWriter, true);
		}
	}
	
	public void execute () {
		// Each call starts a new thread and overwrites this reference, so stopTask interrupts only
		// the latest one.
		thread = new Thread (runnable, "loggerthread");
		thread.start ();
	}

	/**
	 * 
	 * Starting up of <code>runnable</code> which writes the logger message
	 */
	private Runnable runnable = new Runnable () {
		@Override
		public void run () {
			writeToFile ();
		}
	};

	/**
	 * 
	 * Writing the log data's to a file
	 */
	private void writeToFile () {
		InputStreamReader inputStreamReader = null;
		try {
			logprocess = Runtime.getRuntime().exec (LOGCAT_CMD);
		} catch (IOException ioe) {
			Log.e (TAG, WRITE_TO_FILE + ioe);
			isRunning = false;
		}
		try {
			inputStreamReader = new InputStreamReader (logprocess.getInputStream ());
			reader = new BufferedReader (inputStreamReader, BUFFER_SIZE);
		} catch (IllegalArgumentException e) {
			e.printStackTrace ();
			isRunning = false;
		}
		
		line = new String [1];
		try {
			// readLine blocks until logcat prints a line. The loop ends when isRunning is false,
			// when the thread is interrupted, or when readLine throws.
			while (isRunning && !Thread.interrupted ()) {
				line [0] = reader.readLine ();
				
				try {
					// Lines are dropped while the SD card is not mounted, and a null from readLine
					// is skipped.
					if (Util.isSDCardMount () && line [0] != null) {
						makeFileOut ();
						writer.println (line [0]);
					}
				} catch (Throwable t) {
					Log.e (TAG, WRITE_TO_FILE + t);
				}
			}
		} catch (IOException e) {
			e.printStackTrace ();
			isRunning = false;
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close ();
				} catch (IOException e) {
					Log.e (TAG, WRITE_TO_FILE + e);
				}
			}
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close ();
				} catch (IOException e) {
					Log.e (TAG, WRITE_TO_FILE + e);
				}
			}
			if (writer != null) {
				try {
					writer.close ();
				} catch (Exception e) {
					Log.e (TAG, WRITE_TO_FILE + e);
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close ();
				} catch (IOException e) {
					Log.e (TAG, WRITE_TO_FILE + e);
				}
			}
			if (reader != null) {
				try {
					reader.close ();
				} catch (IOException e) {
					Log.e (TAG, WRITE_TO_FILE + e);
				}
			}
		}
	}

	/**
	 * 
	 * Clearing the <code>LoggerTask</code> instance
	 */
	public static void clear () {
		// Locking on the class means concurrent clear calls stop and discard the instance only
		// once. The next getInstance builds a new instance, which clears logcat again.
		synchronized (LogReaderTask.class) {
			if (logReaderTask != null) {
				logReaderTask.stopTask ();
				logReaderTask.logprocess = null;
				logReaderTask = null;
			}
		}
	}
	
	/**
	 * 
	 * Stopping the <code>Thread</code> which writes the debug messages into the
	 * text File
	 */
	public void stopTask () {
		// The flag is cleared and the process destroyed first, so the blocked readLine returns or
		// fails; then the thread is interrupted and the writers closed.
		isRunning = false;
		logprocess.destroy ();
		if (thread != null) {
			thread.interrupt ();
		}
		if (fileWriter != null) {
			try {
				fileWriter.close ();
			} catch (IOException e) {
				Log.e (TAG, STOP_TASK + e);
			}
		}
		if (bufferedWriter != null) {
			try {
				bufferedWriter.close ();
			} catch (IOException e) {
				Log.e (TAG, STOP_TASK + e);
			}
		}
		if (writer != null) {
			try {
				writer.close ();
			} catch (Exception e) {
				Log.e (TAG, STOP_TASK + e);
			}
		}
		logprocess.destroy ();
	}
}
