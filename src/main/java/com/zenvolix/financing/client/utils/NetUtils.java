/*
 * Resolves a host name to its textual IP address, returning an empty string when resolution fails.
 */
package com.zenvolix.financing.client.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 网络工具类
 * 
 */
public class NetUtils {

	/**
	 * 主机名称转IP 
	 * @param hostName
	 * @return
	 */
	public static String getInetAddressToIP(String hostName){
		   InetAddress iAddress; 
		   String ip = "";
		   try {  
			   // This can block on a DNS lookup, and Android rejects network access on the main
			   // thread, so call it from a background thread.
			   iAddress = InetAddress.getByName(hostName); 
			   ip = iAddress.getHostAddress();  
		   } 
		   catch (UnknownHostException e) { 
			   e.printStackTrace();
		   }
		return ip;
		}
	
	
}
