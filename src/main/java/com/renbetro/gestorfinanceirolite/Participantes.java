/*
 * Wraps the participantes table of the database opened via DBHelperAmbientes, keeping one row's
 * seven columns in fields. consultar fills the fields from the first matching row, while inserir
 * and atualizar write only sNome and iTipo from them, so those setters must run first. remover
 * sets iRemovido to 1 rather than deleting the row. Each call opens the database and closes it
 * before returning, except listar, whose cursor stays open until close().
 */
package com.renbetro.gestorfinanceirolite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Participantes
{
    /**
     * These fields are null until consultar or a setter fills them, and the int getters unbox
     * them, so reading one earlier throws NullPointerException.
     */
    private Integer iId;
    private String  sNome;
    private String  sEmail;
    private String  sSenha;
    private Integer iTipo;
    private Integer iAcessos;
    private Integer iRemovido;

    private SQLiteDatabase dbAmbiente;
    DBHelperAmbientes dbHelper;

    Context contexto;
    String banco;

    private Cursor curOut;

    public Participantes( Context contexto, String banco)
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
     * sTextoConsulta is a raw WHERE clause, and null matches all rows. Returns the match count but
     * copies only the first row; with no match the fields keep their earlier values.
     */
    public int consultar( String sTextoConsulta)
    {
        int iQtd;
        dbAmbiente = dbHelper.getReadableDatabase();

        String[] sCampos = new String[] { "iId", "sNome", "sEmail", "sSenha", "iTipo", "iAcessos", "iRemovido" };

        Cursor c = dbAmbiente.query( "participantes", sCampos,
                sTextoConsulta, null, null, null, null);

        if( c.moveToFirst() ) {
            // Recuperando os campos
            iId 		= c.getInt(0);
            sNome 		= c.getString( 1);
            sEmail 		= c.getString( 2);
            sSenha 		= c.getString( 3);
            iTipo 		= c.getInt( 4);
            iAcessos	= c.getInt(5);
            iRemovido 	= c.getInt( 6);
        }

        iQtd = c.getCount();

        c.close();
        dbAmbiente.close();

        return iQtd;
    }

    public Cursor listar( String selecao, String sOrderBy)
    {
        dbAmbiente = dbHelper.getReadableDatabase();

        String[] sCampos = new String[] { "iId", "sNome", "sEmail", "sSenha", "iTipo", "iAcessos", "iRemovido" };
        // The database stays open so the caller can read the returned cursor.
        curOut = dbAmbiente.query( "participantes", sCampos,
                selecao, null, null, null, sOrderBy);

        return curOut;
    }

    public long inserir()
    {
        long iLastId;

        dbAmbiente = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put( "sNome", 	sNome );
        // New rows get an empty sEmail and sSenha and zero iAcessos, whatever the setters held.
        cv.put( "sEmail",	"" );
        cv.put( "sSenha",	"" );
        cv.put( "iTipo",	iTipo );
        cv.put( "iAcessos",	0 );
        cv.put( "iRemovido", 0 );

        // Returns the new row id, or -1 if the insert fails, and the id is also logged.
        iLastId = dbAmbiente.insert( "participantes", "iId", cv );

        dbAmbiente.close();

        Log.i( "PROPRIA-TAG", String.valueOf( iLastId));

        return iLastId;
    }

    public int atualizar( int id)
    {
        dbAmbiente = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        // Only sNome and iTipo change. Returns the number of rows updated, which is 0 if no row
        // has that id.
        cv.put( "sNome", sNome);
        cv.put( "iTipo", iTipo);

        int retorno = dbAmbiente.update( "participantes", cv, "iId = " + id, null );

        dbAmbiente.close();

        return retorno;
    }

    public int remover( int id)
    {
        dbAmbiente = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("iRemovido", 1);

        // The row stays, so consultar and listar still return it unless their selection filters on
        // iRemovido.
        int retorno = dbAmbiente.update( "participantes", cv, "iId = " + id, null );

        dbAmbiente.close();

        return retorno;
    }

    public void setiId( int id) {
        iId = id;
    }

    public void setsNome( String s) {
        sNome = s;
    }

    public void setsEmail( String s) {
        sEmail = s;
    }

    public void setsSenha( String s) {
        sSenha = s;
    }

    public void setiTipo( int s) { iTipo = s; }

    public void setiAcessos( int s) { iAcessos = s; }

    public void setiRemovido( int r) {
        iRemovido = r;
    }

    public int getiId() {
        return iId;
    }

    public String getsNome() {
        return sNome;
    }

    public String getsEmail() {
        return sEmail;
    }

    public String getsSenha() {
        return sSenha;
    }

    public int getiTipo() {
        return iTipo;
    }

    public int getiAcessos() {
        return iAcessos;
    }

    public int getiRemovido() {
        return iRemovido;
    }
}
