/*
 * Sends a firmware file one portion at a time on its own thread, each portion released by the
 * caller. enableSendPortionFile stores the operation for the next portion and sets the send flag;
 * run polls that flag every millisecond, clears it and passes the operation to
 * WriteFirmwareFile.sendPortionFile. A failed portion is reported to Gps with the error's ordinal,
 * the file is closed and the loop ends; otherwise it runs until stopProcess is called.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.io.FileNotFoundException;

/*****************************************************************************
 * Description:	SendFirmwareFileThread Class.
 ***************************************************************************/
public class SendFirmwareFileThread extends Thread 
{

	public static final String TAG = "SendFirmwareFileThread";
	
	/**
	 * Each portion is sent only when this flag is set. It is cleared before each portion is sent,
	 * so the caller must enable every portion again.
	 */
	private volatile boolean		mFlagSendData = false;
	volatile WriteFirmwareFile.Operation 	mFlagLastData = WriteFirmwareFile.Operation.STANDART;
	WriteFirmwareFile				mWriteFirmwareFile;
	Gps								mGps = null;
	volatile boolean				mStopProcess = false;
	
	SendFirmwareFileThread( String pathToFile, Gps gps ) throws FileNotFoundException
	{
		// Names the thread after the file path; the declared FileNotFoundException comes from
		// constructing WriteFirmwareFile.
		super(pathToFile);
		mGps = gps;
		mWriteFirmwareFile = new WriteFirmwareFile( pathToFile );
	}
	
	public void run() 
	{
		WriteFirmwareFile.Error error = null;
		boolean interrupted = false;

		while( !mStopProcess )
		{
			try 
			{
				if( mFlagSendData )
				{
					// Clearing before the send means one enable sends exactly one portion, and an
					// enable that arrives during the send is kept for the next pass.
					mFlagSendData = false;
					error = mWriteFirmwareFile.sendPortionFile( mFlagLastData );
					if( error != WriteFirmwareFile.Error.NO_ERRORS )
					{						
						Gps.ErrorTransferFileData errTransfer = Gps.ErrorTransferFileData.NO_ERROR; 
						// Maps the two known write errors to the transfer-error codes whose
						// ordinal is passed on to Gps.
						if( error == WriteFirmwareFile.Error.ERROR_READING_FILE )
						{
							errTransfer = Gps.ErrorTransferFileData.FAIL_READ_INPUT_FILE;
						}
						else if( error == WriteFirmwareFile.Error.EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS )
						{
							errTransfer = Gps.ErrorTransferFileData.EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS;
						}							
						mGps.setDefaultBaudRateAndSentParameters( "com.renveren.mobilemapper300.RESULT_CODE_WORK", 
								"com.renveren.mobilemapper300.PARAMETER_RESULT_CODE_WORK", errTransfer.ordinal() );
						close();
						break;
					}
				}
				else
				{
					// Polling with a 1 ms sleep lets a new enable be picked up within about a
					// millisecond.
					sleep( 1 );
				}
				
			} 
			catch( InterruptedException e )
			{
				Log.d( TAG, "InterruptedException" );
				// The interrupt flag is restored when run ends. The loop still ends only through
				// stopProcess or a send error.
				interrupted = true;
			}
			catch( NullPointerException e )
			{
				Log.d( TAG, "NullPointerException" );
			}
		}//while
		if( interrupted )
		{
			interrupt();
		}
	}//run
	
	public synchronized void stopProcess()
	{
		mStopProcess = true;
	}
	public synchronized void setFlagLastData( WriteFirmwareFile.Operation flagLastData ) {
		mFlagLastData = flagLastData;
	}
	public synchronized void setFlagSendData( boolean flagSendData ) {
		mFlagSendData = flagSendData;
	}
	public synchronized WriteFirmwareFile.Operation getFlagLastData() {
		return mFlagLastData;
	}
	public synchronized boolean getFlagSendData() {
		return mFlagSendData;
	}
	int getIndexPortion()
	{
		return mWriteFirmwareFile.getIndexPortion();
	}
	int getLengtFile()
	{
		return mWriteFirmwareFile.getLengtFile();
	}
	boolean isEndFile()
	{
		return mWriteFirmwareFile.isEndFile();
	}
	int getOffset()
	{
		return mWriteFirmwareFile.getOffset();
	}
	void close()
	{		
		mWriteFirmwareFile.close();		
	} //close
	void enableSendPortionFile( WriteFirmwareFile.Operation operation )
	{
		// The operation is written before the volatile send flag, so once run sees the flag it
		// also sees this operation for the portion.
		mFlagLastData = operation;
		mFlagSendData = true;
	}
}
