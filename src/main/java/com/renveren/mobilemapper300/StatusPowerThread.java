/*
 * Background thread that queries the receiver every periodPwrMsg seconds. Each pass fetches the
 * current command list, sleeps one second, and on every periodPwrMsg-th pass asks for power
 * status, only on SP60, SP80 and SP85, and for external antenna status, each when its volatile
 * enable flag is set. An interrupt ends the loop.
 */
package com.renveren.mobilemapper300;

/*****************************************************************************
 * Description:	Power Status of GPS receiver thread
 ***************************************************************************/
class StatusPowerThread extends Thread 
{
	public static int periodPwrMsg = 5;
	GpsThread mGpsThread; 
	volatile boolean mEnablePowerMessage = true; // enable request status power message
	volatile boolean mEnableAntennaStatus = true; // enable request external antenna status

	StatusPowerThread(GpsThread parent)
	{
		mGpsThread = parent;
	}

	public void DisablePowerMessage()
	{
		mEnablePowerMessage = false;
	}
	public void EnablePowerMessage()
	{
		mEnablePowerMessage = true;
	}

	public void EnableAntennaStatusMessage()
	{
		mEnableAntennaStatus = true;
	}
	public void DisabAntennaStatusMessage()
	{
		mEnableAntennaStatus = false;
	}

	public void run() 
	{
		// t starts at 0, so with periodPwrMsg 5 queries go out on passes 0, 5 and 10, about 1, 6
		// and 11 seconds after start plus any extra second spent in the antenna pause.
		int t = 0; // loop counter, one step per second
		                                                
		while( !interrupted() ) 
		{
			try 
			{
				ListOfGpsCommands commands = GpsThread.getListOfGpsCommands();	
				// When no command list exists yet the type stays UNKNOWN and the pass sends
				// nothing.
				ListOfGpsCommands.DeviceType deviceType = ListOfGpsCommands.DeviceType.UNKNOWN;
				
				if( commands != null )
					deviceType = commands.getDeviceType();

				sleep( 1000 ); // задержка 1 sec.

				if((t % periodPwrMsg) == 0) 
				{
					if( commands != null )
					{
						if( mEnablePowerMessage ) 
						{
							// устройство SP60, SP80, SP85 поддерживает
							if( deviceType == ListOfGpsCommands.DeviceType.SP60
								|| deviceType == ListOfGpsCommands.DeviceType.SP80
								|| deviceType == ListOfGpsCommands.DeviceType.SP85 ) {							
								commands.queryPowerStatusMessage();
							}							
						}

						if( mEnableAntennaStatus ) {							
							// The one-second pause separates the two queries whenever power
							// messages are enabled, even on devices where no power query was sent.
							if( mEnablePowerMessage ) {
								sleep( 1000 ); // задержка 1 sec.
							}
							commands.queryExternalAntennaStatus();
						}
					}
				}
				t++;
			} catch (InterruptedException e) 
			{
				// Sleep clears the interrupt flag when it throws; setting it again keeps the
				// interrupted state visible after the loop ends.
				interrupt();
				break;
			}
		} // while
	} // run
}
