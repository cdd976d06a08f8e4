/*
 * Wraps the moedas table of the database opened via DBHelperAmbientes, keeping one row's values in
 * fields. consultar fills the fields from the first matching row, while inserir and atualizar
 * write sSimbolo from them, so set it before writing. remover sets iRemovido to 1 instead of
 * deleting the row. Each call opens the database and closes it before returning, except listar,
 * whose cursor stays open until close().
 */
package com.renbetro.gestorfinanceirolite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Moedas
{
    /**
     * These fields are null until consultar or a setter fills them, and the int getters unbox
     * them, so reading one earlier throws NullPointerException.
     */
    private Integer iId;
    private String  sSimbolo;
    private Integer iRemovido;

    private SQLiteDatabase dbAmbiente;
    DBHelperAmbientes dbHelper;

    Context contexto;
    String banco;

    private Cursor curOut;

    public Moedas( Context contexto, String banco)
    {
        this.contexto = contexto;
        this.banco = banco;
        dbHelper = new DBHelperAmbientes( this.contexto, this.banco);
    }

    /**
     * Needs a query or write to have run first, since only those methods assign dbAmbiente.
     */
    public void close()
    {
        if (curOut != null) curOut.close();
        dbAmbiente.close();
        dbHelper.close();
    }

    /**
     * sTextoConsulta is a raw WHERE clause, and null matches all rows. With two matches it returns
     * 2 and the fields hold the first row; with no match they keep their earlier values.
     */
    public int consultar( String sTextoConsulta)
    {
        int iQtd;
        dbAmbiente = dbHelper.getReadableDatabase();

        String[] sCampos = new String[] { "iId", "sSimbolo", "iRemovido" };

        Cursor c = dbAmbiente.query( "moedas", sCampos,
                sTextoConsulta, null, null, null, null);

        if( c.moveToFirst() ) {
            //Recuperando os campos
            iId 		= c.getInt(0);
            sSimbolo 	= c.getString( 1);
            iRemovido 	= c.getInt( 2);
        }

        iQtd = c.getCount();

        c.close();
        dbAmbiente.close();

        return iQtd;
    }

    public Cursor listar( String selecao, String sOrderBy)
    {
        dbAmbiente = dbHelper.getReadableDatabase();

        String[] sCampos = new String[] { "iId", "sSimbolo", "iRemovido" };

        curOut = dbAmbiente.query( "moedas", sCampos,
                selecao, null, null, null, sOrderBy);

        return curOut;
    }

    public long inserir()
    {
        long iLastId;

        dbAmbiente = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put( "sSimbolo", 	sSimbolo );
        cv.put( "iRemovido", 	0 );

        // Returns the new row id, or -1 if the insert fails.
        iLastId = dbAmbiente.insert( "moedas", "iId", cv );

        dbAmbiente.close();

        return iLastId;
    }

    public int getLastId()
    {
        int iRetorno = -1;

        dbAmbiente = dbHelper.getReadableDatabase();
        // MAX counts removed rows too, and -1 stays only if no row comes back.
        Cursor c = dbAmbiente.query("moedas", new String[] { "MAX(iId)" },
                null, null, null, null, null, null);

        if( c.moveToFirst() )
            iRetorno = c.getInt( 0 );

        c.close();
        dbAmbiente.close();

        return iRetorno;
    }

    public int atualizar( int id)
    {
        dbAmbiente = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put( "sSimbolo", sSimbolo);

        // Only sSimbolo changes. Returns the number of rows updated, which is 0 if no row has that
        // id.
        int retorno = dbAmbiente.update( "moedas", cv, "iId = " + id, null );

        dbAmbiente.close();

        return retorno;
    }

    public int remover( int id)
    {
        dbAmbiente = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("iRemovido", 1);

        int retorno = dbAmbiente.update( "moedas", cv, "iId = " + id, null );

        dbAmbiente.close();

        return retorno;
    }

    public void setiId( int id) {
        iId = id;
    }

    public void setsSimbolo( String s) {
        sSimbolo = s;
    }

    public void setiRemovido( int r) { iRemovido = r; }

    public int getiId() {
        return iId;
    }

    public String getsSimbolo() {
        return sSimbolo;
    }

    public int getiRemovido() {
        return iRemovido;
    }
}
