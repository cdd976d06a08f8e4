/*
 * Holds one goal row of the "metas" table and reads and writes it through DBHelperAmbientes on the
 * named database. Callers fill the fields with setters, then inserir or atualizar write all six
 * value columns from them; consultar loads the first matching row back into the fields.
 * simboloMoeda and progresso are never read from or written to the table and only travel with the
 * object. Every method except listar opens and closes its own database handle, while listar leaves
 * its cursor and database open until close() is called.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Metas {

	//ATRIBUTOS TABELA METAS
	private Integer iId;
	private String sNome;	
	private Integer iCategoria;
	private Integer iPeriodo;
	private Integer iMoeda;	
	private Double dValorMeta;	
	private Integer iAlerta;
	
	//ATRIBUTOS METAS
	private String simboloMoeda;
	/**
	 * Like simboloMoeda, this is not a table column; it is set only through its setter.
	 */
	private double progresso;
	
	DBHelperAmbientes dbHelper;
	String banco;
	
	//RECEBE O SQLITEDATABASE PARA CONEXAO COM O BANCO
	private SQLiteDatabase dbAmbiente;
	/**
	 * Kept so that close() can release the cursor returned by listar.
	 */
	private Cursor curOut;
	Context contexto;
	
	public Metas(Context c, String banco) {
		//RECEBE DADOS PARA INICIALIZACAO
		contexto = c;
		this.banco = banco;
		dbHelper = new DBHelperAmbientes(contexto, this.banco);
	}

	/**
	 * Needs an earlier method call to have assigned dbAmbiente; on a fresh object it is null and
	 * close() throws a NullPointerException.
	 */
	public void close()
	{
		if (curOut != null) curOut.close();
		dbAmbiente.close();	
		dbHelper.close();
	}
	
	public int consultar(String selecao)
	{
		//ABRIR BANCO EM MODO LEITURA
		dbAmbiente = dbHelper.getReadableDatabase();
		Cursor cursor = dbAmbiente.query("metas", new String[] {"iId","sNome","iCategoria","iPeriodo","iMoeda","dValorMeta","iAlerta"}, selecao, null, null, null, null);
		
		// Only the first matching row is copied into the fields. With no match the fields keep
		// their earlier values.
		if(cursor.moveToFirst())
		{
			iId         = cursor.getInt(0);
			sNome      = cursor.getString(1);
			iCategoria = cursor.getInt(2);
			iPeriodo   = cursor.getInt(3); 
		    iMoeda     = cursor.getInt(4); 
		    dValorMeta = cursor.getDouble(5);
		    iAlerta    = cursor.getInt(6);		    		    
		}
		
		// Counts every matching row, so 3 matches return 3 even though only the first was loaded.
		int qtdLinhas = cursor.getCount();
		
		//FECHAR O CURSOR E O DATABASE
		cursor.close();
		dbAmbiente.close();		
		
		return qtdLinhas;
	}
	
	public Cursor listar(String selecao, String ordenacao)
	{
		//ABRIR BANCO EM MODO LEITURA
		dbAmbiente = dbHelper.getReadableDatabase();
		// The cursor and database stay open for the caller to iterate; close() releases both.
		curOut = dbAmbiente.query("metas", new String[] {"iId", "sNome","iCategoria","iPeriodo","iMoeda","dValorMeta", "iAlerta"}, 
				                   selecao, null, null, null, ordenacao);

		return curOut;
	}
	
	public long inserir()   
	{
		dbAmbiente = dbHelper.getWritableDatabase();   		
		ContentValues valores = new ContentValues();
		// ContentValues stores a null field as SQL NULL in the row.
		valores.put("sNome", 		sNome);
		valores.put("iCategoria", 	iCategoria);
		valores.put("iPeriodo",     iPeriodo);		
		valores.put("iMoeda",       iMoeda);
		valores.put("dValorMeta",   dValorMeta);
		valores.put("iAlerta",      iAlerta);
		
		// "iId" is the null-column hack for an empty row. insert returns the new row id, or -1 on
		// error.
		long newRowId = dbAmbiente.insert("metas", "iId", valores);
		 
		//FECHAR DATABASE
		dbAmbiente.close();
		
		return newRowId;
	}
		
	public int getLastId()
	{
		int lastId = -1;
		
		dbAmbiente = dbHelper.getReadableDatabase();
		String[] retornarColunas = new String[] { 
				"MAX(iId)",
				};
				
		// MAX is an aggregate and returns a single row, so lastId comes from that row; -1 remains
		// only if no row comes back.
		Cursor c = dbAmbiente.query("metas", retornarColunas, null, null, null, null, null, null);
	    
	    if(c.moveToFirst())
	    {
	    	lastId = c.getInt(0);	    	
	    }
	    
	    c.close();
	    dbAmbiente.close();
		
		return lastId;		
	}
	
	public int atualizar(int id)    
	{
		dbAmbiente = dbHelper.getWritableDatabase();		
		ContentValues valores = new ContentValues();
		valores.put("sNome",        sNome );		
		valores.put("iCategoria", 	iCategoria);
		valores.put("iPeriodo",     iPeriodo);		
		valores.put("iMoeda",       iMoeda);
		valores.put("dValorMeta",   dValorMeta);		
		valores.put("iAlerta",      iAlerta);		

		// The WHERE clause is built from the int id, and the method returns how many rows were
		// changed.
		int regActualizados = dbAmbiente.update("metas",valores,"iId = "+id,null);
		
		//FECHAR DATABASE
		dbAmbiente.close();		
		 
		return regActualizados;
	}	
	
	public int excluir(int id)
	{
		dbAmbiente = dbHelper.getWritableDatabase();		
		
		// Returns the number of deleted rows: 0 when no row has this id.
		int qtdExcluidos = dbAmbiente.delete("metas", "iId = "+id, null);		
		
		//FECHAR DATABASE
		dbAmbiente.close();	
		 
		return qtdExcluidos;
	}

	public Integer getiId() {
		return iId;
	}

	public void setiId(Integer iId) {
		this.iId = iId;
	}

	public String getsNome() {
		return sNome;
	}

	public void setsNome(String sNome) {
		this.sNome = sNome;
	}

	public Integer getiCategoria() {
		return iCategoria;
	}

	public void setiCategoria(Integer iCategoria) {
		this.iCategoria = iCategoria;
	}

	public Integer getiPeriodo() {
		return iPeriodo;
	}

	public void setiPeriodo(Integer iPeriodo) {
		this.iPeriodo = iPeriodo;
	}

	public Integer getiMoeda() {
		return iMoeda;
	}

	public void setiMoeda(Integer iMoeda) {
		this.iMoeda = iMoeda;
	}

	public Double getdValorMeta() {
		return dValorMeta;
	}

	public void setdValorMeta(Double dValorMeta) {
		this.dValorMeta = dValorMeta;
	}

	public Integer getiAlerta() {
		return iAlerta;
	}

	public void setiAlerta(Integer iAlerta) {
		this.iAlerta = iAlerta;
	}
	
	public String getSimboloMoeda() {
		return simboloMoeda;
	}

	public void setSimboloMoeda(String simboloMoeda) {
		this.simboloMoeda = simboloMoeda;
	}

	public double getProgresso() {
		return progresso;
	}

	public void setProgresso(double progresso) {
		this.progresso = progresso;
	}
}
