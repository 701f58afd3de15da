/*
 * Keeps one process-wide binding to PlayMusicService in static fields. bind binds with auto-create
 * through the shared connection, which stores the service instance and forwards events to the
 * caller's ServiceConnection; unbind drops the binding and stops the service.
 */
package com.valnetra.musicplayerpro.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valnetra.musicplayerpro.util.Logger;

public class PlayerConnection
{
	/**
	 * Only one caller callback is kept, and a later bind replaces it.
	 */
	private static ServiceConnection externalConnection = null;
	public static  PlayMusicService service = null;
	private static boolean isBound = false;
	
	public static void clearExternalConnection()
	{
		externalConnection = null;
	}
	
	public static void unbind(Context context)
	{
		if (isBound)
		{
			context.unbindService(connection);
			isBound = false;
		}
		
		// The service is stopped even when no binding existed.
		stopPlayerService(context);
	}
	
	public static synchronized boolean bind(Context context, ServiceConnection conn)
	{
		externalConnection = conn;
		// A binding made is registered at once, so an unbind before the connection still undoes it.
		isBound = context.bindService(new Intent(context, PlayMusicService.class), connection,
				Context.BIND_AUTO_CREATE);
		return isBound;
	}
	
	private static void stopPlayerService(Context context)
	{
		context.stopService(new Intent(context, PlayMusicService.class));
	}
	
	private static ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The service field is set before the caller is told, so the caller can use it inside
			// its own onServiceConnected.
			service = ((PlayMusicService.LocalBinder) binder).getService();
			if (externalConnection != null)
				externalConnection.onServiceConnected(name, binder);
			isBound = true;
			Logger.logWarning("ConnectionController", "PlayMusicService has connected!");
			
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			if (externalConnection != null)
				externalConnection.onServiceDisconnected(name);
			isBound = false;
			Logger.logWarning("ConnectionController", "PlayMusicService has disconnected!");
		}
	};
}
