package com.renbetro.gestorfinanceirolite;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilidades {

	/**
	 * SHA-1 of the text's UTF-8 bytes as 40 lowercase hex digits. An empty text gives "", so an
	 * empty password field stays empty.
	 */
	public String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		if (text.equals(""))
		{
			return "";
		}
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] hash = md.digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash)
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Appends the text to the file at path, creating its folders. Returns false when it could not
	 * be written.
	 */
	public boolean appendLog(Context context, String text, String path)
	{
		File arquivo = new File(path);
		arquivo.getParentFile().mkdirs();
		try
		{
			FileWriter escritor = new FileWriter(arquivo, true);
			escritor.write(text);
			escritor.write("\n");
			escritor.close();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
