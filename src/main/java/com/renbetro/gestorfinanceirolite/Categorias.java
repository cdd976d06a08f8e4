/*
 * Data access for the categories table of an environment database opened through
 * DBHelperAmbientes. Most methods open the database, run one operation and close it. listar is the
 * exception: it leaves the cursor and database open until close() is called. consultar copies the
 * first matching row into the fields, while inserir and atualizar write from the fields and then
 * call atualizarParentsNulos, so a category without a parent becomes its own parent. Removal only
 * sets iRemovido to 1.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Categorias {
	
	private Integer iId;
	private String sNome;
	private Integer iTipo;
	private Integer iParent;
	private Integer iRemovido;
	
	Context contexto;
	/**
	 * The cursor returned by listar is kept here so close() can release it.
	 */
	private Cursor curOut;
	
	DBHelperAmbientes dbHelper;
	String banco;
	private SQLiteDatabase dbAmbiente;
	
	public Categorias(Context context, String db) {
		contexto = context;
		banco = db;
		dbHelper = new DBHelperAmbientes(contexto,banco);
	}
	
	/**
	 * close() dereferences curOut and dbAmbiente, so it must only be called after listar; before
	 * any query they are null.
	 */
	public void close() {
		if(!curOut.isClosed()){
			curOut.close();
		}
		if (dbAmbiente.isOpen())
		{
			dbAmbiente.close();
		}
		dbHelper.close();
	}
	
	/**
	 * selecao is a raw WHERE clause without arguments, and null matches all rows. The method
	 * returns the number of matching rows. Only the first row is copied into the fields, and the
	 * fields keep their old values when no row matches.
	 */
	public int consultar (String selecao) {
		dbAmbiente = dbHelper.getReadableDatabase();
		Cursor curIn = dbAmbiente.query("categorias", 
                new String[]{"iId","sNome","iTipo","iParent","iRemovido"}, 
                selecao,
                null, null, null, null);
		
		if(curIn.moveToFirst()) {
			iId = curIn.getInt(0);
			sNome = curIn.getString(1);
			iTipo = curIn.getInt(2);
			// getInt reads an SQL NULL as 0.
			iParent = curIn.getInt(3);
			iRemovido = curIn.getInt(4);
		}		
		
	    int qtd = curIn.getCount();
	    
	    curIn.close();
	    dbAmbiente.close();
	    
	    return qtd;
	}
	
	/**
	 * order is an ORDER BY clause without the keyword, and null leaves the order unspecified.
	 * Removed rows are included unless selecao filters on iRemovido.
	 */
	public Cursor listar (String selecao, String order) {
		dbAmbiente = dbHelper.getReadableDatabase();
		curOut = dbAmbiente.query("categorias", 
                new String[]{"iId","sNome","iTipo","iParent","iRemovido"}, 
                selecao,
                null, null, null, order);
					
		return curOut;
	}
	
	public long inserir () {
		dbAmbiente = dbHelper.getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("sNome", sNome);
		valores.put("iTipo", iTipo);
		valores.put("iParent", iParent);
		// New rows are always stored as not removed, whatever the iRemovido field holds.
		valores.put("iRemovido", 0);
		
		// The return value is the new rowid, or -1 if the insert failed.
		long resultado = dbAmbiente.insert("categorias",
				"iId", valores);
		dbAmbiente.close();
		// Runs after the insert so that a row saved with a null parent, for example with id 5,
		// ends up with iParent 5.
		atualizarParentsNulos();
		return resultado;
	}
	
	public int getLastId()
	{
		dbAmbiente = dbHelper.getReadableDatabase();
		// MAX returns exactly one row. On an empty table it is NULL, which getInt reads as 0, so
		// an empty table gives 0 rather than -1.
		Cursor cursor = dbAmbiente.query("categorias", 
                new String[]{"MAX(iId)"}, 
                null,
                null, null, null, null, null);
		int iUltimoId = -1;
		
	    if(cursor.moveToFirst()) {
	    	iUltimoId = cursor.getInt(0);
	    }
			
	    cursor.close();
	    dbAmbiente.close();
		return iUltimoId;
	}
	
	/**
	 * Only the name and parent are updated, and iTipo is left unchanged. Returns the number of
	 * rows changed.
	 */
	public int atualizar (int id) {
		dbAmbiente = dbHelper.getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("sNome", sNome);
		valores.put("iParent", iParent);
		int resultado = dbAmbiente.update("categorias", valores, "iId = " + id, null);
		dbAmbiente.close();
		atualizarParentsNulos();
		return resultado;
	}
	
	public void atualizarParentsNulos() {
		dbAmbiente = dbHelper.getWritableDatabase();
		// Null, 0 and the empty string all count as no parent, and each such row points to itself.
		String sql = "UPDATE categorias SET iParent=iId WHERE iParent IS NULL OR iParent=0 OR iParent=''";
		dbAmbiente.execSQL(sql);
		dbAmbiente.close();
	}
	
	/**
	 * Soft delete: the row stays in the table with iRemovido = 1.
	 */
	public int remover (int id) {
		dbAmbiente = dbHelper.getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("iRemovido", 1);
		int resultado = dbAmbiente.update("categorias", valores, "iId = " + id, null);
		dbAmbiente.close();
		return resultado;
	}
	
	public void inserirCategoriasIniciais () {
		dbAmbiente = dbHelper.getWritableDatabase();
		// Inserts fourteen resource-named rows in one statement: twelve with iTipo 0 and two with
		// iTipo 1. None sets iParent, so the call at the end makes each row its own parent.
		String sql = "INSERT INTO categorias(sNome,iTipo) " +
				"SELECT '" + contexto.getResources().getString(R.string.catDebitosIniciais) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catCreditosIniciais) + "',1 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catAlimentacao) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catAutomovel) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catCartaoCredito) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catDependentes) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catDespesasPessoais) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catEducacao) + "',0 " + 
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catEntretenimento) + "',0 " + 
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catHabitacao) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catOutrasDespesas) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catSaude) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catTransporte) + "',0 " +
				"UNION ALL SELECT '" + contexto.getResources().getString(R.string.catRendimentos) + "',1 ";
		dbAmbiente.execSQL(sql);
		dbAmbiente.close();
		atualizarParentsNulos();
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

	public Integer getiTipo() {
		return iTipo;
	}

	public void setiTipo(Integer iTipo) {
		this.iTipo = iTipo;
	}

	public Integer getiParent() {
		return iParent;
	}

	public void setiParent(Integer iParent) {
		this.iParent = iParent;
	}

	public Integer getiRemovido() {
		return iRemovido;
	}

	public void setiRemovido(Integer iRemovido) {
		this.iRemovido = iRemovido;
	}

}
