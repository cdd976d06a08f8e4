/*
 * Reads, writes and totals rows of the transacoes table in an SQLite database chosen by
 * environment name, and keeps the dSaldo of contas rows in step when a transaction has status 1.
 * An instance also serves as a record: consultar copies the first matching row into its fields,
 * and inserir or atualizar write those fields back, so setters or consultar must run before a
 * write. Most methods open a handle through dbHelper and close it before returning. listar and
 * getValoresCategorias return a cursor kept in curOut, which stays open until close is called.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Transacoes {

	/**
	 * Built once in the constructor and asked for a fresh handle by every method; dbAmbiente is
	 * overwritten on each call, so close releases only the last handle opened.
	 */
	DBHelperAmbientes dbHelper;
	private SQLiteDatabase dbAmbiente;
	
	/**
	 * contexto and banco are handed to the Categorias, Contas and nested Transacoes objects so
	 * they open the same environment database.
	 */
	Context contexto;
    String banco;
	    
	/**
	 * Record fields filled by consultar or the setters and written by inserir and atualizar.
	 */
	private Integer iId;
	private String sNome;
	private Integer iParticipante;
	/**
	 * Besides category ids above 0, excluirMassa treats 0 as the outgoing side of a transfer and
	 * -1 as the incoming side.
	 */
	private Integer iCategoria;
	private Integer iConta;
	private String dtData;
	private Double dValor;
	private Integer iStatus; //'1' Efetivada
	
	/**
	 * These display fields are never read or written by the query methods, only through their
	 * accessors.
	 */
	private String simboloMoeda;
	private String nomeConta;
	private String nomeCategoria;
	private int tipoCategoria; //'0' Debito, '1' Credito
	private boolean bExpirou;
	
	/**
	 * Holds the cursor handed out by listar or getValoresCategorias; each such call replaces it,
	 * and close closes only the current one.
	 */
	private Cursor curOut;
	
	/**
	 * Opens no database here; dbAmbiente stays unassigned until the first query method runs.
	 */
	public Transacoes(Context contexto, String nomeAmbiente){
		
	    this.contexto = contexto;
        this.banco = nomeAmbiente;
		
		dbHelper = new DBHelperAmbientes(this.contexto, banco);
				
	}//Fim function Transacoes()
	
	/**
	 * Call only after some query method has run, since dbAmbiente is assigned there and not in the
	 * constructor.
	 */
	public void close(){
		if (curOut != null) curOut.close();
		dbAmbiente.close();
		dbHelper.close();
	}
	
	/**
	 * sWhere is raw SQL with no bound arguments. Only the first matching row is copied into the
	 * fields, and when nothing matches the fields keep their earlier values, so callers must check
	 * the returned count (three matching rows leave the first in the fields and return 3).
	 */
	public int consultar(String sWhere){
		int iRetorno = 0;
		dbAmbiente = dbHelper.getReadableDatabase();
		
		Cursor cursor = dbAmbiente.query("transacoes",
	            new String[]{"iId",
				"sNome",
				"iParticipante",
				"iCategoria",
				"iConta",
				"dtData",
				"dValor",
				"iStatus"},
	            sWhere, null,
	            null, null, null);
		 
	    // The indexes follow the order of the projection above.
	    if (cursor.moveToFirst()) {
	    	iId = cursor.getInt(0);
	    	sNome = cursor.getString(1);
	    	iParticipante = cursor.getInt(2);
	    	iCategoria = cursor.getInt(3);
	    	iConta = cursor.getInt(4);
	    	dtData = cursor.getString(5);
	    	dValor = cursor.getDouble(6);
	    	iStatus = cursor.getInt(7);
	    	 
	    }
	 
	    iRetorno = cursor.getCount();
	    cursor.close();
	    dbAmbiente.close();
	    return iRetorno;
	}//Fim public int transacoes consultar()
	
	/**
	 * The caller reads the returned cursor while its database handle stays open; both are released
	 * by close. A null sOrderBy leaves the order to SQLite.
	 */
	public Cursor listar(String sWhere, String sOrderBy){
		dbAmbiente = dbHelper.getReadableDatabase();
		
		curOut = dbAmbiente.query("transacoes",
	            new String[]{"iId",
				"sNome",
				"iParticipante",
				"iCategoria",
				"iConta",
				"dtData",
				"dValor",
				"iStatus"},
	            sWhere, null,
	            null, null, sOrderBy);
		 
		return curOut;
	}//Fim public Cursor listar()
	
	/**
	 * iStatus must be set before calling, because the Integer is unboxed in the comparison below.
	 * The balance changes only when the insert succeeded and the transaction is effective, so
	 * pending transactions leave contas untouched.
	 */
	public long inserir(){
		long lRetorno = -1;
		dbAmbiente = dbHelper.getWritableDatabase();
		
		ContentValues dados = new ContentValues();
		dados.put( "sNome",sNome );
		dados.put( "iParticipante",iParticipante );
		dados.put( "iCategoria",iCategoria );
		dados.put( "iConta",iConta );		
		dados.put( "dtData",dtData );		
		dados.put( "dValor",dValor );
		dados.put( "iStatus",iStatus);
		
		// insert returns the new row id, or -1 on failure; "iId" is passed as the column SQLite
		// may fill with NULL when dados is empty.
		lRetorno = dbAmbiente.insert("transacoes", "iId", dados);
		
		// Closed before the balance update, because atualizarSaldoConta opens its own handle.
		dbAmbiente.close();
		
		if( lRetorno > 0 && iStatus == 1){
			atualizarSaldoConta(iConta, iCategoria, dValor);
		}
		
		return lRetorno;
	
	}//Fim inserir()
	
	/**
	 * Picks the sign from the category type: type 1 adds and anything else subtracts. An id above
	 * 0 is looked up through Categorias, -1 counts as credit, and 0 stays a debit. For example, a
	 * type 0 category, dVal 50 and account 3 produce "UPDATE contas SET dSaldo = dSaldo - (50.0)
	 * WHERE iId = 3".
	 */
	public void atualizarSaldoConta(int iConta, int iCategoria, double dVal){
		dbAmbiente = dbHelper.getWritableDatabase();
		
		int iTipoCategoria = 0;
		
		if(iCategoria > 0){
			Categorias categoria = new Categorias(contexto, banco);
			categoria.consultar("iId = " + iCategoria);
			iTipoCategoria = categoria.getiTipo();
		} else if(iCategoria == -1) {
			iTipoCategoria = 1;
		}
		
		String query = "";
		
		if(iTipoCategoria == 1){
			// The parentheses keep a negative dVal as one operand of the addition or subtraction.
			query = "UPDATE contas SET dSaldo = dSaldo + (" + dVal + ") WHERE iId = " + iConta;
		} else {
			query = "UPDATE contas SET dSaldo = dSaldo - (" + dVal + ") WHERE iId = " + iConta;
		}
		
		dbAmbiente.execSQL(query);
		dbAmbiente.close();
	}
	
	/**
	 * An aggregate without GROUP BY yields exactly one row, so the value always comes from getInt.
	 * On an empty table that value is NULL rather than a row count.
	 */
	public int getLastId(){
		int iRetorno = -1;
		dbAmbiente = dbHelper.getReadableDatabase();
		
		Cursor cursor = dbAmbiente.query("transacoes",
				new String[]{"MAX(iId)"},
				null, null,
				null, null, null);
		
		if (cursor.moveToFirst()) {
			iRetorno = cursor.getInt(0);
		}
		
		cursor.close();
		dbAmbiente.close();
		
		return iRetorno;
	
	}//Fim public int getLastId()
	
	/**
	 * Overwrites all seven columns with the current fields. It then applies dValor to the balance
	 * by the same rule as inserir; it does not read the row's previous values.
	 */
	public int atualizar(int iId){
		int iRetorno = 0;
		dbAmbiente = dbHelper.getWritableDatabase();
		
		ContentValues dados = new ContentValues();
		dados.put( "sNome",sNome );
		dados.put( "iParticipante",iParticipante );
		dados.put( "iCategoria",iCategoria );
		dados.put( "iConta",iConta );		
		dados.put( "dtData",dtData );		
		dados.put( "dValor",dValor );
		dados.put( "iStatus",iStatus);
		
		iRetorno = dbAmbiente.update("transacoes", dados, "iId = " + iId, null);
		
		dbAmbiente.close();
		
		if(iRetorno > 0 && iStatus == 1){
			atualizarSaldoConta(iConta, iCategoria, dValor);
		}
		
		return iRetorno;
	
	}//Fim atualizar public int atualizar()
	 
	/**
	 * Deletes a single row by id and leaves account balances unchanged, unlike the bEstorno mode
	 * of excluirMassa.
	 */
	public int excluir(int iId){
		int iRetorno = 0;
		dbAmbiente = dbHelper.getWritableDatabase();
		
		iRetorno = dbAmbiente.delete("transacoes", "iId = " + iId, null);
		
		dbAmbiente.close();
		return iRetorno;
	
	}//Fim public int excluir()
	
	/**
	 * Removes every transaction of one account and returns how many rows went.
	 */
	public int excluirDeConta(int iConta){
		int iRetorno = 0;
		dbAmbiente = dbHelper.getWritableDatabase();
		
		iRetorno = dbAmbiente.delete("transacoes", "iConta = " + iConta, null);
		
		dbAmbiente.close();
		return iRetorno;
	
	}//Fim public int excluirDeConta()
	
	/**
	 * Without bEstorno this only deletes rows and sums the counts. With bEstorno each row is
	 * loaded first so its balance effect can be reversed through Contas.reverterSaldo, and
	 * transfers are removed as pairs. The return value counts removed rows.
	 */
	public int excluirMassa(List<Integer> lIds, boolean bEstorno){
		int iRetorno = 0;
		dbAmbiente = dbHelper.getWritableDatabase();
		
		// A separate instance is used for lookups because consultar reassigns and closes
		// dbAmbiente, which this loop keeps open for its deletes.
		Transacoes transacoes = new Transacoes(contexto, banco);
		Categorias categorias = new Categorias(contexto, banco);
		Contas contas = new Contas(contexto, banco);
		
		int iTipoCategoria = 0;
		int iContaTransferencia = 0;
		int iContaTransferenciaOut = 0;
		
		for(int i = 0; i < lIds.size(); i++){
			
			if(bEstorno){
				int iIdAtual = lIds.get(i).intValue();
				
				if(transacoes.consultar("iId=" + iIdAtual) > 0){
					int iCategoria = transacoes.getiCategoria();
					int iConta = transacoes.getiConta();
					double dVal = transacoes.getdValor();
					
					// For a regular category, debits keep their sign and credits are negated
					// before being passed to reverterSaldo. The reversal runs only when the delete
					// actually removed the row.
					if(iCategoria > 0){
						categorias.consultar("iId=" + iCategoria);
						iTipoCategoria = categorias.getiTipo();
						
						if(iTipoCategoria == 1){
							dVal = dVal * -1;
						}
						
						if(dbAmbiente.delete("transacoes", "iId=" + iIdAtual, null) > 0){
							iRetorno++;
							contas.reverterSaldo(dVal, " iId=" + iConta);
						}
					
					} else if(iCategoria == 0){
						//Achou a transferencia
						
						int idTransfOut = iIdAtual;
						// A transfer is stored as consecutive ids: the outgoing row N and the
						// incoming row N+1. Selecting id 40 removes 40 and 41.
						int idTransfIn = idTransfOut + 1;
						
						// Read before the next consultar, which overwrites the fields with the
						// paired row. If N+1 does not exist, the fields keep the outgoing row and
						// both accounts come out the same.
						iContaTransferenciaOut = transacoes.getiConta();
						
						transacoes.consultar("iId=" + idTransfIn);
						iContaTransferencia = transacoes.getiConta();
						
						// Both rows must be deleted before anything is counted or reverted. If
						// only the first delete succeeds, no balance changes.
						if(dbAmbiente.delete("transacoes", "iId=" + idTransfOut, null) > 0){
							if(dbAmbiente.delete("transacoes", "iId=" + idTransfIn, null) > 0){
								iRetorno += 2;
								// The two accounts get mirrored amounts: dVal for the outgoing
								// account and -dVal for the incoming one, with dVal taken from the
								// selected row.
								contas.reverterSaldo(dVal, " iId=" + iContaTransferenciaOut);								
								contas.reverterSaldo(dVal * -1, " iId=" + iContaTransferencia);
							}
						}
						
					} else if(iCategoria == -1){
						//Achou a transferencia "No destino"
						
						int idTransfIn = iIdAtual;
						// The mirror case: selecting incoming id 41 pairs it with outgoing id 40.
						int idTransfOut = idTransfIn - 1;
						
						iContaTransferencia = transacoes.getiConta();
						
						transacoes.consultar("iId=" + idTransfOut);
						iContaTransferenciaOut = transacoes.getiConta();
						
						if(dbAmbiente.delete("transacoes", "iId=" + idTransfOut, null) > 0){
							if(dbAmbiente.delete("transacoes", "iId=" + idTransfIn, null) > 0){
								iRetorno += 2;
								contas.reverterSaldo(dVal, " iId=" + iContaTransferenciaOut);								
								contas.reverterSaldo(dVal * -1, " iId=" + iContaTransferencia);
							}
						}
					} else {
						//Categoria desconhecida: sem par de transferencia, tenta apenas o id 0
						dbAmbiente.delete("transacoes", "iId=0", null);
					}
				}
			} else {
				// Plain mode: nothing is loaded and balances are not touched.
				int iIdAtual = lIds.get(i).intValue();				
				int iRetornoAtual = dbAmbiente.delete("transacoes", "iId=" + iIdAtual, null);
				
				iRetorno = iRetorno + iRetornoAtual;
			}			
		}
		
		dbAmbiente.close();
		
		return iRetorno;
	
	}//Fim public int excluirMassa()
	
	/**
	 * Sets iStatus to 1 for each id, and with bEstorno also stamps today's date. Every row that is
	 * actually updated has its value applied to its account through atualizarSaldoConta.
	 */
	public int efetivarMassa(List<Integer> lIds, boolean bEstorno){
		int iRetorno = 0;
		dbAmbiente = dbHelper.getWritableDatabase();
		
		Transacoes transacoes = new Transacoes(contexto, banco);
		
		// The yyyy-MM-dd strings sort in date order, which the BETWEEN filters in the total
		// queries rely on.
		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dtDate = new Date();
		
		String dtAtual = dtFormat.format(dtDate);
				
		for(int i = 0; i < lIds.size(); i++){
			
			int iIdAtual = lIds.get(i).intValue();
			
			// The result is not checked; a missing id leaves the previous row's values in the
			// fields, but its update then returns 0, so no balance is applied.
			transacoes.consultar("iId=" + iIdAtual);
			
			int iCategoria = transacoes.getiCategoria();
			int iConta = transacoes.getiConta();
			double dValor = transacoes.getdValor();
			
			ContentValues dados = new ContentValues();
			
			if(bEstorno){
				dados.put( "dtData",dtAtual );
			}
			
			dados.put( "iStatus",1);
			
			if(dbAmbiente.update("transacoes", dados, "iId = " + iIdAtual, null) > 0){
				iRetorno++;
				
				// Runs on the nested instance, which opens its own handle, so this loop's handle
				// stays usable.
				transacoes.atualizarSaldoConta(iConta, iCategoria, dValor);
				
			}
		}
		
		dbAmbiente.close();
		return iRetorno;
	
	}//Fim efetivarMassa public int efetivarMassa()
	
	/**
	 * Sums effective (iStatus 1) transactions in type 1 categories that are not removed, for one
	 * currency. Account and participant filters apply only when their ids are above 0. SQLite
	 * total() yields 0.0 rather than NULL when nothing matches.
	 */
	public Double getTotalEntradas(String sDataDe, String sDataAte, int iMoeda, int iConta, int iParticipante){
		double dRetorno = 0;
		dbAmbiente = dbHelper.getReadableDatabase();
		
		String sQueryConta = "";
		
		if(iConta > 0){
			sQueryConta = "AND transacoes.iConta="+String.valueOf(iConta)+" ";
		}
		
		String sQueryParticipante = "";
		
		if(iParticipante > 0){
			sQueryParticipante = "AND transacoes.iParticipante="+String.valueOf(iParticipante)+" ";
		}
        
        String select = "SELECT total(transacoes.dValor) FROM transacoes INNER JOIN categorias ON transacoes.iCategoria = categorias.iId "
						+" AND (categorias.iRemovido=0 OR categorias.iRemovido IS NULL) " +
						"INNER JOIN contas ON transacoes.iConta = contas.iId " +
				"WHERE categorias.iTipo=1 "+
				" AND transacoes.iStatus=1 "+
				sQueryConta+
				sQueryParticipante+
				" AND contas.iMoeda="+String.valueOf(iMoeda);
		
		// Both bounds are needed for the range filter, and both are inclusive; a null bound throws
		// from equals.
		if(!(sDataDe.equals("")) && !(sDataAte.equals("")) ){		
			select = select +	" AND transacoes.dtData BETWEEN '"+sDataDe+"' AND '"+sDataAte+"'";
		}
		
		Cursor cursor = dbAmbiente.rawQuery(select, null);
		
		if (cursor.moveToFirst()) {
			dRetorno = cursor.getDouble(0);
	    }
		
		cursor.close();
		dbAmbiente.close();
		
		return dRetorno;
			
	}//Fim getTotalEntradas
	
	/**
	 * Same query as getTotalEntradas, but it sums type 0 categories.
	 */
	public Double getTotalSaidas(String sDataDe, String sDataAte, int iMoeda, int iConta, int iParticipante){
		double dRetorno = 0;
		dbAmbiente = dbHelper.getReadableDatabase();
		
		String sQueryConta = "";
		
		if(iConta > 0){
			sQueryConta = "AND transacoes.iConta="+String.valueOf(iConta)+" ";
		}
		
		String sQueryParticipante = "";
		
		if(iParticipante > 0){
			sQueryParticipante = "AND transacoes.iParticipante="+String.valueOf(iParticipante)+" ";
		}
        
        String select = "SELECT total(transacoes.dValor) FROM transacoes INNER JOIN categorias ON transacoes.iCategoria = categorias.iId "
						+" AND (categorias.iRemovido=0 OR categorias.iRemovido IS NULL) " +
						"INNER JOIN contas ON transacoes.iConta = contas.iId " +
				"WHERE categorias.iTipo=0 "+
				" AND transacoes.iStatus=1 "+
				sQueryConta+
				sQueryParticipante+
				" AND contas.iMoeda="+String.valueOf(iMoeda);
		
		if(!(sDataDe.equals("")) && !(sDataAte.equals("")) ){		
			select = select +	" AND transacoes.dtData BETWEEN '"+sDataDe+"' AND '"+sDataAte+"'";
		}
		
		Cursor cursor = dbAmbiente.rawQuery(select, null);
		
		if (cursor.moveToFirst()) {
			dRetorno = cursor.getDouble(0);
	    }
		
		cursor.close();
		dbAmbiente.close();
		
		return dRetorno;
			
	}//Fim getTotalSaidas
	
	/**
	 * Returns rows of parent category, currency and summed value. The WHERE conditions on
	 * i.iStatus and a.iMoeda drop categories with no matching transaction, despite the outer
	 * joins.
	 */
	public Cursor getValoresCategorias(String sDataDe, String sDataAte, int iMoeda, int iTipo, int iConta,  int iParticipante){
		
		dbAmbiente = dbHelper.getReadableDatabase();
		
		String sQueryConta = "";
		
		if(iConta > 0){
			sQueryConta = " AND i.iConta="+String.valueOf(iConta)+" ";
		}
		
		String sQueryParticipante = "";
		
		if(iParticipante > 0){
			sQueryParticipante = " AND i.iParticipante="+String.valueOf(iParticipante)+" ";
		}
        
        String select = "SELECT c.iParent, a.iMoeda, sum(coalesce(i.dValor,0)) " +
        		"FROM categorias c " +
        		" LEFT OUTER JOIN transacoes i ON i.iCategoria=c.iId " +
        		"LEFT OUTER JOIN contas a ON i.iConta=a.iId " +
        		"WHERE c.iTipo = "+String.valueOf(iTipo)+" " +
        		"AND i.iStatus=1 " +
        		"AND a.iMoeda="+String.valueOf(iMoeda)+" " +
        				"AND (c.iRemovido=0 OR c.iRemovido IS NULL)";
		
		if(!(sDataDe.equals("")) && !(sDataAte.equals("")) ){		
			// Every filter must come before GROUP BY, so both branches append the filters and then
			// the grouping.
			select = select +	" AND i.dtData BETWEEN '"+sDataDe+"' AND '"+sDataAte+"'"+sQueryConta+sQueryParticipante+
			" GROUP BY c.iParent, a.iMoeda ORDER BY c.sNome";
		} else {
			select = select + sQueryConta+sQueryParticipante+" GROUP BY c.iParent, a.iMoeda ORDER BY c.sNome";
		}
		
		curOut = dbAmbiente.rawQuery(select, null);
		
	    return curOut;
	    
	}//Fim getValoresCategorias
	
	/**
	 * With -1 it totals credit categories, with 0 debit categories, and with an id above 0 it sums
	 * the children whose iParent is that id. The date range is always applied, so both bounds must
	 * be given.
	 */
	public Double getProgressoMeta(String sDataDe, String sDataAte, int iCategoria, int iMoeda){
		
		double dRetorno = 0;
		dbAmbiente = dbHelper.getReadableDatabase();
		
		String select = "";
		
		if(iCategoria == -1){
			select = "SELECT total(transacoes.dValor) FROM transacoes INNER JOIN categorias ON transacoes.iCategoria = categorias.iId "
					+" AND (categorias.iRemovido=0 OR categorias.iRemovido IS NULL) " +
					"INNER JOIN contas ON transacoes.iConta = contas.iId " +
			"WHERE categorias.iTipo=1 "+
			" AND transacoes.iStatus=1"+
			" AND contas.iMoeda="+String.valueOf(iMoeda)+
			" AND transacoes.dtData BETWEEN '"+sDataDe+"' AND '"+sDataAte+"'";
	        
		} else if( iCategoria == 0 ){
			select = "SELECT total(transacoes.dValor) FROM transacoes INNER JOIN categorias ON transacoes.iCategoria = categorias.iId "
					+" AND (categorias.iRemovido=0 OR categorias.iRemovido IS NULL) " +
					"INNER JOIN contas ON transacoes.iConta = contas.iId " +
			"WHERE categorias.iTipo=0 "+
			" AND transacoes.iStatus=1"+
			" AND contas.iMoeda="+String.valueOf(iMoeda)+
			" AND transacoes.dtData BETWEEN '"+sDataDe+"' AND '"+sDataAte+"'";
			
		} else if(iCategoria > 0){
			// Here the filters sit in the ON clauses, so children without matches still form the
			// group. The CASE adds 0 when the account join fails, for example when the currency
			// differs. With no child categories no row comes back and 0 is returned.
			select = "SELECT sum(CASE WHEN a.iId IS NULL THEN 0 ELSE i.dValor END)"
	        		+" FROM categorias c"
					+"\tLEFT OUTER JOIN transacoes i ON i.iCategoria=c.iId "
					+" AND  i.iStatus=1 "
					+" AND i.dtData BETWEEN '"+sDataDe+"' AND '"+sDataAte+"'"
		      		+" LEFT OUTER JOIN contas a ON i.iConta=a.iId "
		      		+"AND a.iMoeda="+String.valueOf(iMoeda)+" "
		      		+"WHERE c.iParent="+iCategoria+" "
		      		+" GROUP BY c.iParent";
			
		}
		
		Cursor cursor = dbAmbiente.rawQuery(select, null);
		
		if (cursor.moveToFirst()) {
			dRetorno = cursor.getDouble(0);
	    }
		
		cursor.close();
		dbAmbiente.close();
		
		return dRetorno;
			
	}//Fim getProgressoMeta
	
	/**
	 * The getters return boxed values that stay null until consultar or a setter has run. Callers
	 * that unbox them into int, as excluirMassa does, need them set first.
	 */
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
	
	public Integer getiParticipante() {

	       return iParticipante;
	}
	public void setiParticipante(Integer iParticipante) {

	        this.iParticipante = iParticipante;
	}
	
	public Integer getiCategoria() {

	       return iCategoria;
	}
	public void setiCategoria(Integer iCategoria) {

	        this.iCategoria = iCategoria;
	}
	
	public Integer getiConta() {

	       return iConta;
	}
	public void setiConta(Integer iConta) {

	        this.iConta = iConta;
	}
	
	public String getdtData() {

	       return dtData;
	}
	public void setdtData(String dtData) {

	        this.dtData = dtData;
	}
	
	public Double getdValor() {

	       return dValor;
	}
	public void setdValor(Double dValor) {

	        this.dValor = dValor;
	}
	
	public Integer getiStatus() {

	       return iStatus;
	}
	public void setiStatus(Integer iStatus) {

	        this.iStatus = iStatus;
	}
	
	public String getSimboloMoeda(){
		return simboloMoeda;
	}
	public void setSimboloMoeda(String simboloMoeda){
		this.simboloMoeda = simboloMoeda;
	}
	
	public String getNomeConta(){
		return nomeConta;
	}
	public void setNomeConta(String nomeConta){
		this.nomeConta = nomeConta;
	}
	
	public String getNomeCategoria(){
		return nomeCategoria;
	}
	public void setNomeCategoria(String nomeCategoria){
		this.nomeCategoria = nomeCategoria;
	}
	
	public int getTipoCategoria(){
		return tipoCategoria;
	}
	public void setTipoCategoria(int tipoCategoria){
		this.tipoCategoria = tipoCategoria;
	}
	
	public boolean isbExpirou(){
		return bExpirou;
	}
	public void setbExpirou(boolean bExpirou){
		this.bExpirou = bExpirou;
	}
	
}//Fim class transacoes
