/*
 * Maps one row of the "ambientes" table in the database named by banco. Setters fill the fields,
 * inserir and atualizar write them, and consultar or autenticar copy the first matching row into
 * them. Those four methods and excluir each open a handle from DBHelper and close it before
 * returning. listar instead keeps its handle and returns a live cursor, which close() releases
 * later. Rows are matched by name for update and delete, and deleting a row also deletes the
 * database file with that name.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Ambientes {
	
	Context contexto;
	
	String banco;
	
	DBHelper dbHelper;
	
	/**
	 * Holds the most recently opened database handle; every query or write method replaces it.
	 */
	private SQLiteDatabase dbConfig;
	
	/**
	 * Cursor returned by listar, kept here so close() can release it once the caller is done.
	 */
	private Cursor curOut;
	
	private Integer iId;
	
	private String sNome;
	
	private Integer iTipo;
	
	private String sHost;
	
	private String sDatabase;
	
	private String sUser;
	
	private String sPassword;
	
	private String sAutenticacao;
	
	public Ambientes(Context contexto, String banco) {
		
		this.contexto = contexto;
		this.banco = banco;
		
		dbHelper = new DBHelper(this.contexto, this.banco);
		
	}
	
	/**
	 * Call this after using a cursor from listar, because this is the only place that cursor is
	 * closed.
	 */
	public void close() {
		
		if (curOut != null) curOut.close();
		dbConfig.close();
		dbHelper.close();
		
	}
	
	/**
	 * sWhere may contain ? placeholders, filled from args in order. With no match the fields keep
	 * their previous values; with several matches, only the first row is copied.
	 */
	public void consultar(String sWhere, String... args) {
		
		dbConfig = dbHelper.getReadableDatabase();
		
		Cursor cursor = dbConfig.query("ambientes", new String[] {"iId", "sNome", "iTipo", "sHost", "sDatabase", 
																			   "sUser", "sPassword", "sAutenticacao"}, 
											   sWhere, args, null, null, null);
		
		if (cursor.moveToFirst()) {
			
			this.iId			= cursor.getInt(0);
			this.sNome			= cursor.getString(1);
			this.iTipo			= cursor.getInt(2);
			this.sHost			= cursor.getString(3);
			this.sDatabase		= cursor.getString(4);
			this.sUser			= cursor.getString(5);
			this.sPassword		= cursor.getString(6);
			this.sAutenticacao	= cursor.getString(7);
			
		}
		
		cursor.close();
		
		dbConfig.close();
	
	}
	
	/**
	 * Unlike the other reads, the database stays open so the cursor remains usable. The filter
	 * takes no arguments, so any values must already be written into sWhere.
	 */
	public Cursor listar(String sWhere, String orderBy) {
		
		dbConfig = dbHelper.getReadableDatabase();
		
		curOut = dbConfig.query("ambientes", new String[] {"iId", "sNome", "iTipo", "sHost", "sDatabase", 
																		"sUser", "sPassword", "sAutenticacao"}, 
								sWhere, null, null, null, orderBy);
		
		return curOut;
		
	}
	
	/**
	 * Loads the first match as consultar does, but returns how many rows matched, so 0 means no
	 * environment satisfied sWhere.
	 */
	public int autenticar(String sWhere) {
		
		dbConfig = dbHelper.getReadableDatabase();
		
		Cursor cursor = dbConfig.query("ambientes", new String[] {"iId", "sNome", "iTipo", "sHost", "sDatabase", 
																			   "sUser", "sPassword", "sAutenticacao"}, 
											   						 sWhere, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			
			this.iId			= cursor.getInt(0);
			this.sNome			= cursor.getString(1);
			this.iTipo			= cursor.getInt(2);
			this.sHost			= cursor.getString(3);
			this.sDatabase		= cursor.getString(4);
			this.sUser			= cursor.getString(5);
			this.sPassword		= cursor.getString(6);
			this.sAutenticacao	= cursor.getString(7);
			
		}
		
		int iCont = cursor.getCount();
		
		cursor.close();
		dbConfig.close();
		
		return iCont;
		
	}
	
	public void inserir() {
		
		dbConfig = dbHelper.getWritableDatabase();
		
		String strSQL = "INSERT INTO ambientes (sNome, iTipo, sHost, sDatabase, sUser, sPassword, sAutenticacao)" +
						" VALUES (?, ?, ?, ?, ?, ?, ?)";
		
		dbConfig.execSQL(strSQL, new Object[] {this.sNome, this.iTipo, this.sHost, this.sDatabase, this.sUser, this.sPassword, this.sAutenticacao});
		dbConfig.close();
		
	}
	
	/**
	 * Overwrites all seven columns of every row named sNomeWhere with the current fields and
	 * returns the number of rows changed. The name itself changes when sNome was set to a new
	 * value first.
	 */
	public int atualizar(String sNomeWhere) {
		
		dbConfig = dbHelper.getWritableDatabase();
		
        ContentValues newRecord = new ContentValues();
        
        newRecord.put("sNome", this.sNome);
        newRecord.put("iTipo", this.iTipo);
        newRecord.put("sHost", this.sHost);
        newRecord.put("sDatabase", this.sDatabase);
        newRecord.put("sUser", this.sUser);
        newRecord.put("sPassword", this.sPassword);
        newRecord.put("sAutenticacao", this.sAutenticacao);
        
        int iRetorno = dbConfig.update("ambientes", newRecord, "sNome = ?", new String[] {String.valueOf(sNomeWhere)});
        
        dbConfig.close();
        
        return iRetorno;
		
	}
	
	public void excluir(String sNomeWhere) {
		
		dbConfig = dbHelper.getWritableDatabase();
		
		String strSQL = "DELETE FROM ambientes" +
					    " WHERE sNome = ?";
		
		dbConfig.execSQL(strSQL, new Object[] {String.valueOf(sNomeWhere)});
		dbConfig.close();
		
		// Also removes the app database whose file name equals the environment name.
		contexto.deleteDatabase(sNomeWhere);
		
	}
	
	public void setiId(int iId) {
		
		this.iId = iId;
		
	}
	
	public void setsNome(String sNome) {
		
		this.sNome = sNome;
		
	}
	
	public void setiTipo(int iTipo) {
		
		this.iTipo = iTipo;
		
	}

	public void setsHost(String sHost) {

		this.sHost = sHost;

	}

	public void setsDatabase(String sDatabase) {

		this.sDatabase = sDatabase;

	}

	public void setsUser(String sUser) {
			
		this.sUser = sUser;

	}

	public void setsPassword(String sPassword) {
		
		this.sPassword = sPassword;

	}

	public void setsAutenticacao(String sAutenticacao) {
			
		this.sAutenticacao = sAutenticacao;

	}
	
	public int getiId() {
		
		return(iId);
		
	}
	
	public String getsNome() {
		
		return(sNome);
		
	}
	
	public int getiTipo() {
		
		return(iTipo);
		
	}
	
	public String getsHost() {
		
		return(sHost);
		
	}
	
	public String getsDatabase() {
		
		return(sDatabase);
		
	}
	
	public String getsUser() {
		
		return(sUser);
		
	}
	
	public String getsPassword() {
		
		return(sPassword);
		
	}
	
	/**
	 * Returns "" instead of null and stores that "" in the field.
	 */
	public String getsAutenticacao() {
		
		if ( sAutenticacao == null || sAutenticacao.equals(null) )
			sAutenticacao = "";
		
		return(sAutenticacao);
		
	}
	
}
