/*
 * Fetches HTTP resources either as a single text string or as a file written through FileUtils2.
 * getInputStreamFromURL opens the connection and hands back the raw response stream, and downFile
 * streams that into a file and closes it afterwards. Each fetch overwrites the shared url field,
 * so concurrent calls on one instance race on it. Failures are printed rather than thrown, so
 * callers detect them only by an empty string or a null result.
 */
package com.zenvolix.financing.client.utils;

import com.zenvolix.financing.utils.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

	private URL url = null;
	
	/**
	 * 文本下载
	 * @param urlStr
	 * @return
	 */
	public String download(String urlStr) {
		// readLine strips line terminators, so the lines are joined with no separator; a two-line
		// body "a\nb" comes back as "ab".
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// Any failure is printed and whatever text was read so far is returned, which is an
			// empty string if the connection never opened.
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 文件写到        File类型
	 * @param urlStr
	 * @param path
	 * @param fileName
	 */
	public File downFile(String urlStr,String path,String fileName,String userName,String password){
		System.out.println("urlStr"+urlStr);
		System.out.println("path"+path);
		System.out.println("fileName"+fileName);
		InputStream inputStream = null;
		File  resultFile  = null;
		try {
			FileUtils2 fileUtils = new FileUtils2();
			// The path is checked as a plain concatenation, e.g. "/data/x/" + "a.pdf" checks
			// "/data/x/a.pdf"; an existing file makes the method return null rather than the
			// existing File.
			if(FileUtils2.fileExists(path + fileName)){
				return null;
			}else{
				// The stream is owned here and closed in the finally block once writeStreamToFile
				// has consumed it.
				inputStream = getInputStreamFromURL(urlStr,userName,password);
				resultFile =  fileUtils.writeStreamToFile(path, fileName, inputStream);
				if(resultFile == null){
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return  resultFile;
	}

	public InputStream getInputStreamFromURL(String urlString,String userName,String password) {
		InputStream isStream = null;
		try {
			url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// Following redirects makes a same-protocol 3xx response deliver the target's body
			// instead of the redirect page.
			urlConnection.setInstanceFollowRedirects(true);
			isStream = urlConnection.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The caller owns the returned stream and must close it; null means the URL was malformed
		// or the connection failed.
		return isStream;
	}
	
}
