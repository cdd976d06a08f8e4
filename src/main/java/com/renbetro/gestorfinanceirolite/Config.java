/*
 * Name/value settings stored in the config table of a database opened through DBHelper. Each
 * operation opens the database, runs one statement and closes it. consultar fills the fields from
 * the first matching row, while inserir and atualizar write from the fields.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Config {
	
	private Integer iId;
	private String sNome;
	private String sValor;
	
	Context contexto;
	
	DBHelper dbHelper;
	String banco;
	private SQLiteDatabase dbConfig;
	
	public Config(Context context, String db) {
		contexto = context;
		banco = db;
		dbHelper = new DBHelper(contexto,banco);
	}
	
	/**
	 * dbConfig is null until another method has run, so close() needs a prior call.
	 */
	public void close() {
		dbConfig.close();
		dbHelper.close();
	}
	
	/**
	 * selecao is a raw WHERE clause. The fields keep their old values if no row matches.
	 */
	public void consultar (String selecao) {
		dbConfig = dbHelper.getReadableDatabase();
		Cursor curIn = dbConfig.query("config", 
                new String[]{"iId","sNome","sValor"}, 
                selecao,
                null, null, null, null);
		
		if(curIn.moveToFirst()) {
			iId = curIn.getInt(0);
			sNome = curIn.getString(1);
			sValor = curIn.getString(2);
		}		
	    
	    curIn.close();
	    dbConfig.close();
	}
	
	public void inserir () {
		dbConfig = dbHelper.getWritableDatabase();
		String sql = "INSERT OR REPLACE INTO config (sNome, sValor) VALUES (?, ?)";
		// String.valueOf stores a null field as the text "null". INSERT OR REPLACE replaces an
		// existing row only when a uniqueness constraint is hit; otherwise it adds a new row.
		dbConfig.execSQL(sql, new Object[]{String.valueOf(sNome), String.valueOf(sValor)});
		dbConfig.close();
	}
	
	public int atualizar (String selecao) {
		dbConfig = dbHelper.getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("sNome", sNome);
		valores.put("sValor", sValor);
		// Every row whose sNome equals the current field gets the field values. Returns the number
		// of rows changed.
		int resultado = dbConfig.update("config", valores, "sNome = ?", new String[]{String.valueOf(sNome)});
		dbConfig.close();
		return resultado;
	}
	
	public void excluir (String sNomeExcluir) {
		dbConfig = dbHelper.getWritableDatabase();
		String sql = "DELETE FROM config WHERE sNome = ?";
		// Deletes every row with that name. A null argument matches rows named "null".
		dbConfig.execSQL(sql, new Object[]{String.valueOf(sNomeExcluir)});
		dbConfig.close();
	}

	public void setiId(int iId)
	{
		this.iId = iId;
	}
	
	public void setsNome(String sNome)
	{
		this.sNome = sNome;
	}
	
	public void setsValor(String sValor)
	{
		this.sValor = sValor;
	}
	
	/**
	 * iId is unboxed here, so this throws NullPointerException if it was never set or loaded.
	 */
	public int getiId(){
		return iId;
	}
	
	public String getsNome(){
		return sNome;
	}
	
	public String getsValor(){
		return sValor;
	}
}
