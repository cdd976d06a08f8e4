/*
 * Reads and writes the "contas" table of the database named by banco, through a DBHelperAmbientes
 * built in the constructor. The private fields act as a one-row buffer: consultar fills them from
 * the first matching row, and callers fill them with setters before inserir or atualizar. listar
 * and saldoTotalPorMoeda return a cursor that stays open, kept in curOut together with its
 * database; close() releases the cursor, the database and the helper. inserir stores a zero
 * balance and records any nonzero starting balance as a Transacoes row. remover only marks the row
 * with iRemovido and then calls Transacoes.excluirDeConta.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Contas {
    Context contexto;
    String banco;
    private Integer iId;
    private String sNome;
    private String sInfo;
    /**
     * A boxed Double, so setdSaldo must be called before inserir or getdSaldo, both of which unbox
     * it.
     */
    private Double dSaldo;
    private Integer iMoeda;
    private Integer iRemovido;
    /**
     * No query fills this field; only the setter and getter below touch it.
     */
    private String simboloMoeda;

    /**
     * Holds the last cursor returned by listar or saldoTotalPorMoeda until close() is called.
     */
    private Cursor curOut;
    private SQLiteDatabase dbAmbiente;
    DBHelperAmbientes dbHelper;

    public Contas(Context contexto, String banco) {
        this.contexto = contexto;
        this.banco = banco;
        this.dbHelper = new DBHelperAmbientes(this.contexto, this.banco);
    }

    /**
     * dbAmbiente is set only by the query and write methods, so one of them must run before
     * close().
     */
    public void close() {
        if (curOut != null) curOut.close();
        dbAmbiente.close();
        dbHelper.close();
    }

    /**
     * condicoes is a raw WHERE clause with no bound arguments. The fields change only when at
     * least one row matches, so a zero count leaves earlier values in place.
     */
    public int consultar(String condicoes) {
        int qtLinhas = 0;
        dbAmbiente = dbHelper.getReadableDatabase();
        String Colunas[] = { "iId", "sNome", "sInfo", "dSaldo", "iMoeda", "iRemovido" };

        Cursor cur = dbAmbiente.query("contas", Colunas, condicoes, null, null,
                null, null);

        if (cur.moveToFirst()) {
            iId = cur.getInt(0);
            sNome = cur.getString(1);
            sInfo = cur.getString(2);
            dSaldo = cur.getDouble(3);
            iMoeda = cur.getInt(4);
            iRemovido = cur.getInt(5);
        }
        qtLinhas = cur.getCount();
        cur.close();
        dbAmbiente.close();

        return qtLinhas;
    }

    /**
     * The database is left open here because the returned cursor still reads from it.
     */
    public Cursor listar(String condicoes, String order) {
        dbAmbiente = dbHelper.getReadableDatabase();
        String Colunas[] = { "iId", "sNome", "sInfo", "dSaldo", "iMoeda", "iRemovido" };

        curOut = dbAmbiente.query("contas", Colunas, condicoes, null, null,
                null, order);

        return curOut;
    }

    /**
     * A grupo of "iMoeda" gives one row per currency, with the sum in column 0 and the currency in
     * column 1.
     */
    public Cursor saldoTotalPorMoeda(String condicoes, String grupo, String order){
        dbAmbiente = dbHelper.getReadableDatabase();
        String Colunas[] = { "SUM(dSaldo)", "iMoeda" };

        curOut = dbAmbiente.query("contas", Colunas, condicoes, null, grupo, null, order);

        return curOut;
    }

    public long inserir() {
        dbAmbiente = dbHelper.getWritableDatabase();
        ContentValues valores = new ContentValues();

        valores.put("sNome", sNome);
        valores.put("sInfo", sInfo);
        // The stored balance always starts at 0; a starting balance enters only through the
        // transaction below.
        valores.put("dSaldo", 0);
        valores.put("iMoeda", iMoeda);
        valores.put("iRemovido", 0);

        // insert returns the new row id, or -1 on failure, so only a positive id goes on to the
        // balance step.
        long countRow = dbAmbiente.insert("contas", "iId", valores);
        if(countRow > 0){
            // saldo inicial registrado como transação
            if(dSaldo != 0){
                Transacoes t = new Transacoes(contexto, banco);
                t.setsNome(contexto.getResources().getString(R.string.noReqSaldoInicial));
                t.setiParticipante(1);
                // getLastId takes MAX(iId), which is the row just inserted when its id is the
                // highest in the table.
                t.setiConta(getLastId());

                //data atual
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                int ano     = calendar.get(Calendar.YEAR);
                int mes     = calendar.get(Calendar.MONTH);
                int dia     = calendar.get(Calendar.DAY_OF_MONTH);

                // The Date constructor takes the year minus 1900 and the 0-based month that
                // Calendar returns, so the formatted string is today's local date as yyyy-MM-dd.
                Date date = new Date(ano - 1900, mes, dia);
                t.setdtData(sdf.format(date));
                t.setiStatus(1);

                //valor e categoria de acordo com o sinal do saldo
                if(dSaldo < 0) {
                    t.setdValor(dSaldo * -1);
                    t.setiCategoria(1);
                }
                else if(dSaldo > 0){
                    t.setdValor(dSaldo);
                    t.setiCategoria(2);
                }

                t.inserir();
            }
        }

        dbAmbiente.close();
        return countRow;
    }

    /**
     * Returns -1 only when the query yields no row.
     */
    public int getLastId(){
        int id = -1;
        dbAmbiente = dbHelper.getReadableDatabase();
        Cursor cur = dbAmbiente.query("contas", new String[]{"MAX(iId)"}, null, null, null, null, null, null);
        if (cur.moveToFirst()) {
            id = cur.getInt(0);
        }
        cur.close();
        dbAmbiente.close();

        return id;
    }

    /**
     * Unlike inserir, this writes dSaldo straight into the row. iRemovido is not changed.
     */
    public int atualizar(int iId) {
        dbAmbiente = dbHelper.getWritableDatabase();
        ContentValues valores = new ContentValues();

        valores.put("sNome", sNome);
        valores.put("sInfo", sInfo);
        valores.put("dSaldo", dSaldo);
        valores.put("iMoeda", iMoeda);

        int countRow = dbAmbiente.update("contas", valores, "iId = " + iId,
                null);
        dbAmbiente.close();

        return countRow;
    }

    public void reverterSaldo(double oldvalor, String condicoes){
        dbAmbiente = dbHelper.getWritableDatabase();

        // The parentheses keep a negative value valid in SQL. For example, a dSaldo of 100 with an
        // oldvalor of -30.0 becomes "dSaldo+(-30.0)" and leaves 70.
        String query = "UPDATE contas SET dSaldo=dSaldo+("+oldvalor+") WHERE "+condicoes;
        dbAmbiente.execSQL(query);

        dbAmbiente.close();
    }

    /**
     * Soft delete: the row stays with iRemovido set to 1, and its transactions are removed only
     * when that update matched a row.
     */
    public int remover(int iId) {
        dbAmbiente = dbHelper.getWritableDatabase();
        ContentValues valores = new ContentValues();

        valores.put("iRemovido", 1);

        int countRow = dbAmbiente.update("contas", valores, "iId = " + iId,
                null);

        if(countRow > 0){
            Transacoes t = new Transacoes(contexto, banco);
            t.excluirDeConta(iId);
        }


        dbAmbiente.close();
        return countRow;
    }

    public void setiId(int iId) {
        this.iId = iId;
    }

    public void setsNome(String sNome) {
        this.sNome = sNome;
    }

    public void setsInfo(String sInfo) {
        this.sInfo = sInfo;
    }

    public void setdSaldo(double dSaldo) {
        this.dSaldo = dSaldo;
    }

    public void setiMoeda(int iMoeda) {
        this.iMoeda = iMoeda;
    }

    public void setiRemovido(int iRemovido) {
        this.iRemovido = iRemovido;
    }

    public int getiId() {
        return iId;
    }

    public String getsNome() {
        return sNome;
    }

    public String getsInfo() {
        return sInfo;
    }

    public double getdSaldo() {
        return dSaldo;
    }

    public int getiMoeda() {
        return iMoeda;
    }

    public int getiRemovido() {
        return iRemovido;
    }

    public String getSimboloMoeda() {
        return simboloMoeda;
    }

    public void setSimboloMoeda(String simboloMoeda) {
        this.simboloMoeda = simboloMoeda;
    }
}
