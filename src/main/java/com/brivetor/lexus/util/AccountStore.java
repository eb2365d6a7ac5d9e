/*
 * save and load write and read account.txt under a given directory, one TAG:value line per field;
 * load rebuilds an instance that keeps only the activation code. The other static helpers stand
 * alone: they read the eth0 MAC address, open preference stores, hash strings with MD5 and fetch a
 * JSON object from a URL.
 */
package com.brivetor.lexus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brivetor.channel.LoginResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class AccountStore {
	String code;
	/**
	 * Returns true once the file is written, replacing any earlier one, and false on an
	 * IOException; null fields become empty values. Example: save(r, dir, "A1B2", null) writes
	 * CODE:A1B2 and empty ID: and PASSWORD: lines.
	 */
	public static boolean save(LoginResult account, String path, String id, String password){
		String code = null;
		// Without a password the given value is stored as an activation code.
		if(password == null){
			code = id;
			id = null;
		}
		
		
		// Every line but the last, MESSAGE, ends with the platform separator, which readLine in
		// load splits on.
		String eol = System.getProperty("line.separator");
		String codeStr = (code==null?"":code);
		String idStr = (id==null?"":id);
		String passwordStr = (password==null?"":password);
		String codeTag = "CODE:"+ codeStr + eol;
		String idTag = "ID:"+ idStr + eol;
		String passwordTag = "PASSWORD:"+passwordStr + eol;
		String name = account.getName();
		
		String nameTag = "NAME:"+(name == null?"":name) + eol;
		String expired = account.getExpired();
		
		String expiredTag = "EXPIRED:"+(expired == null?"":expired) + eol;
		String message = account.getMessage();
		
		String messageTag = "MESSAGE:"+(message == null?"":message);
		String content = codeTag + idTag + passwordTag + nameTag + expiredTag + messageTag;
		try { 
		    File fileDir = new File(path);
		    if(!fileDir.exists())
		    	fileDir.mkdirs();
		    File file = new File(path+"/account.txt");
			
		    BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write(content);
			out.flush();
			out.close();
			return true;
		} catch (IOException e) { 
		    e.printStackTrace(); 
		}
		return false;
	}
	
	/**
	 * Returns null if the file can't be opened or read, as every exception is swallowed; absent or
	 * empty fields load as empty strings.
	 */
	public static AccountStore load(String path){
		String line;
		String code = "";
		String id = "";
		String password="";
		String name = "";
		String expired = "";
		String message = "";
		AccountStore account = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(path+"/account.txt"))));
			
			while((line=reader.readLine())!=null){
				// The value starts just past the first colon, so later colons stay in it, e.g.
				// "MESSAGE:a:b" gives "a:b".
				int pos = line.indexOf(":")+1;
				// A line is matched by the first of these tags it contains anywhere, in this
				// order; lines with none of them are skipped.
				if(line.contains("CODE:"))
				code = line.substring(pos,line.length());
				else if(line.contains("ID:"))
					id = line.substring(pos,line.length());
				else if(line.contains("PASSWORD:"))
					password = line.substring(pos,line.length());
				else if(line.contains("NAME:"))
					name = line.substring(pos,line.length());
				else if(line.contains("EXPIRED:"))
					expired = line.substring(pos,line.length());
				else if(line.contains("MESSAGE:"))
					message = line.substring(pos,line.length());
			}
			reader.close();
			account = new AccountStore(code, id,password,name,expired,message);
		}  catch (Exception e) {
		}
		return account;
	}
	
	/**
	 * Only code is kept, so getCode is the one value a loaded account offers.
	 */
	private AccountStore(String code, String id,String password, String name, String expired, String message){
		this.code = code;
	}
	
	public String getCode()
	{
		return this.code;
	}
	
	/**
	 * Returns the eth0 hardware address in upper case, or null when the file can't be read.
	 */
	public static String getMacAddress() {
        String macSerial = null;
        try {
            StringBuffer macBuffer = new StringBuffer(1000);
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            char[] buffer = new char[1024];
            // -1: Initial value.
            int count = -1;
            while ((count = reader.read(buffer)) != -1) {
                macBuffer.append(String.valueOf(buffer, 0, count));
            }
            reader.close();
            // The first 17 characters are the six colon-joined hex pairs, dropping the trailing
            // newline; a shorter file makes substring throw.
            macSerial = macBuffer.toString().toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macSerial;
    }
	
	/**
	 * Preferences private to this app, under a fixed file name.
	 */
	public static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences("iptv.forever.preference", Context.MODE_PRIVATE);
	}
	
	/**
	 * Opens another app's preferences through its package context; returns null when that package
	 * is not installed.
	 */
	public static SharedPreferences getLauncherPreferences(Context context)
	{
		SharedPreferences preferences = null;
		try{
			Context c = context.createPackageContext("com.android.siptv.launcher", 0);
			preferences = c.getSharedPreferences("home.preference", Context.MODE_MULTI_PROCESS);
		}catch(PackageManager.NameNotFoundException e){}
		
		return preferences;
	}
	
	
	/**
	 * Lowercase 32-character hex MD5 of the string's bytes in the default charset, or null if MD5
	 * is unavailable.
	 */
	public static String md5(String string) {
	    String hex = null;
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(string.getBytes());
	        byte[] bs = md.digest();
	        StringBuffer stringbuffer = new StringBuffer();
	        for (int i = 0; i < bs.length; i++) {
	        	// Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
	        	// keeping a zero pad: byte 0x0A gives 266, "10a", then "0a".
	        	stringbuffer.append(Integer.toString((bs[i]&0xFF) + 0x100, 16).substring(1));
	        }
	        hex = stringbuffer.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    
	    return hex;
	}
	
	
	  /**
	   * Returns the parsed object, or null after logging when the URL is bad, the connection or a
	   * read fails, or the body is not a JSON object.
	   */
	  public static JSONObject fetchJson(String url) {
	  URLConnection urlc;
	  BufferedReader br = null;
	  StringBuilder request = new StringBuilder();
	  JSONObject parsedJSON = null;
	  
	    String line;
	    
	    try {
		  URL jsonUrl = new URL(url);
	      urlc = jsonUrl.openConnection();
	      // Waits up to 20 s to connect and 5 s on each read.
	      urlc.setConnectTimeout(20000);
	      urlc.setReadTimeout(5000);
	      br = new BufferedReader(new InputStreamReader(urlc.getInputStream(),"UTF-8"));
	      while ((line = br.readLine()) != null) {
	      request.append(line);
	      }
	 
	      String jsonString = request.toString();
	      parsedJSON = new JSONObject(jsonString);
	     
	    }catch(Exception e){
	    	e.printStackTrace();
	          Log.d("openConnectionJson", "Failed to parse the json for media list");
	    } finally{
	    	if(br != null){
	    		try{
	    			br.close();
	    		}catch(IOException e){
	 	    		Log.d("openConnectionJson", "JSON feed closed");
	 	    	}
	    	}
	    }
	 
	    return parsedJSON;
	  }
}
