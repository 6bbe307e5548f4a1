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
	 * Each portion is sent only when this flag is set. It is cleared after a successful portion,
	 * so the caller must enable every portion again.
	 */
	private boolean					mFlagSendData = false;
	WriteFirmwareFile.Operation 	mFlagLastData = WriteFirmwareFile.Operation.STANDART;
	WriteFirmwareFile				mWriteFirmwareFile;
	Gps								mGps = null;
	boolean							mStopProcess = false;
	
	SendFirmwareFileThread( String pathToFile, Gps gps ) throws FileNotFoundException
	{
		// The thread is named after the firmware file path.
		super(pathToFile);
		mGps = gps;
		mWriteFirmwareFile = new WriteFirmwareFile( pathToFile );
	}
	
	public void run() 
	{
		WriteFirmwareFile.Error error = null;

		while( !mStopProcess )
		{
			try 
			{
				if( mFlagSendData )
				{
					error = mWriteFirmwareFile.sendPortionFile( mFlagLastData );
					if( error != WriteFirmwareFile.Error.NO_ERRORS )
					{						
						// Errors other than the two mapped below are reported with the NO_ERROR
						// ordinal.
						Gps.ErrorTransferFileData errTransfer = Gps.ErrorTransferFileData.NO_ERROR; 
						if( error == WriteFirmwareFile.Error.ERROR_READING_FILE )
						{
							errTransfer = Gps.ErrorTransferFileData.FAIL_READ_INPUT_FILE;
						}
						else if( error == WriteFirmwareFile.Error.EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS )
						{
							errTransfer = Gps.ErrorTransferFileData.EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS;
						}							
						// On any error the result code is reported and the file closed. The loop
						// then exits, so this thread sends nothing more.
						mGps.setDefaultBaudRateAndSentParameters( "com.renveren.mobilemapper300.RESULT_CODE_WORK", 
								"com.renveren.mobilemapper300.PARAMETER_RESULT_CODE_WORK", errTransfer.ordinal() );
						close();
						break;
					}
					mFlagSendData = false;
				}
				else
				{
					// Polls the flag every millisecond while idle.
					sleep( 1 );
				}
				
			} 
			catch( InterruptedException e )
			{
				Log.d( TAG, "InterruptedException" );
				// This restores the interrupt flag. The loop still ends only through stopProcess
				// or a send error.
				interrupt();
			}
			catch( NullPointerException e )
			{
				Log.d( TAG, "NullPointerException" );
			}
		}//while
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
	/**
	 * Sets the operation before the send flag, so run sees the operation chosen for this portion.
	 */
	void enableSendPortionFile( WriteFirmwareFile.Operation operation )
	{
		mFlagLastData = operation;
		mFlagSendData = true;
	}
}
