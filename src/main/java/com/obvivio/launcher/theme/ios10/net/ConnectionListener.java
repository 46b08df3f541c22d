/*
 * Callback for network connection changes, reporting the new state as one of the CONN_ codes
 * declared here.
 */
package com.obvivio.launcher.theme.ios10.net;

public interface ConnectionListener {

	public static final int CONN_NONE = 0;
	public static final int CONN_WIFI = 1;  
	public static final int CONN_2G = 2; 
	public static final int CONN_3G = 3;
	public static final int CONN_4G = 4;
	
	public void connectionStateChanged(int state);
}
