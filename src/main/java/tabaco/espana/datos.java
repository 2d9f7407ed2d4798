/*
 * Database helper for a prebuilt SQLite file copied from the app assets to a fixed path. onCreate
 * and onUpgrade do nothing, so the schema comes entirely from the asset. A static handle,
 * myDataBase, is shared by every instance and by both activities: methods assign it, use it, and
 * close() closes whichever handle it holds. Table p holds one row per tobacco type with its last
 * update date and a copy flag.
 */
package tabaco.espana;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class datos extends SQLiteOpenHelper {
	/**
	 * Written into the copied file by setversion so the helper sees a matching version when it
	 * opens it.
	 */
	public static int version = 1;
	public static SQLiteDatabase.CursorFactory cursorFactory = null;
	public static String DB_PATH = "/data/data/tabaco.espana/databases/";
	public static String DB_NAME = "tabaco";
	public static SQLiteDatabase myDataBase; 

	public final Context myContext;

	public datos(Context contexto) {
		super(contexto, DB_NAME, cursorFactory, version);
		this.myContext = contexto;
	}	

	/**
	 * getReadableDatabase first makes the helper create an empty file and its folder, so
	 * FileOutputStream can open the path; the copy then overwrites it. A copy IOException is
	 * rethrown as an Error.
	 */
	public void crearDataBase(String myp) throws IOException{
		//crear db vacia
		this.getReadableDatabase();
		try {
			copiarBaseDatos(myp);
		} catch (IOException e) {
			throw new Error("Error al copiar la Base de Datos");
		}		
	}
	/**
	 * Returns 50 when the file cannot be opened read-only.
	 */
	public int getversion(String b){
		int ver = 50;
		SQLiteDatabase checkDB = null;
		try{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH+b, null, SQLiteDatabase.OPEN_READONLY);
			ver = checkDB.getVersion();
		}catch(SQLiteException e){
			new Error("no existe");
		}
		if(checkDB != null){
			checkDB.close();
		}
		return ver;
	}
	public void setversion(String dbn){
		SQLiteDatabase checkDB = null;
		try{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH+dbn, null, SQLiteDatabase.OPEN_READWRITE);
			checkDB.setVersion(version);
		}catch(SQLiteException e){
			new Error("no existe");
		}
		if(checkDB != null){
			checkDB.close();
		}
	}
	/**
	 * Copies the asset with the same name in 1 KB chunks, then stamps the version.
	 */
	private void copiarBaseDatos(String myp) throws IOException{
		String outFileName = DB_PATH +myp;
		OutputStream myOutput = new FileOutputStream(outFileName);
		InputStream myInput = myContext.getAssets().open(myp);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		myInput.close();
		myOutput.flush();
		myOutput.close();
		setversion(myp);
	}
	//comprueba si la base de datos existe
	public boolean existe(){
		// Any exception (missing file or table, empty cursor, non-numeric flag) leaves the result
		// false.
		boolean vu=false;
		try{abrirBaseDatos();
		Cursor c=myDataBase.query("p", new String[] {"fecha","copia"},null,null,null,null,null);
		c.moveToLast();
		int i = Integer.parseInt(c.getString(1));
		if(i==1){vu=true;}
		c.close();	
		close();
		}catch(Exception e){
		}
		return vu;
	}
	//devuelve la fecha de la ultima actualizacion de los datos
	public String fecha(String f){
		// Maps a type name to its row id in p; an unmatched name gives id 0. Any failure returns
		// an empty string.
		int n=0;
		if(f=="liar"){n=1;}
		if(f=="cigarrillos"){n=2;}
		if(f=="puros"){n=3;}
		if(f=="pipa"){n=4;}
		if(f=="aspirar"){n=5;}
		if(f=="mascar"){n=6;}
		String b="";
		try{abrirBaseDatos();
		Cursor c=myDataBase.query("p", new String[] {"fecha","copia"},"id="+n,null,null,null,null);
		c.moveToLast();
		b=c.getString(0);
		c.close();
		close();
		}catch(Exception e){
		}
		return b;
	}
	//cambia la fecha de actualización
	public void cambiarfecha(String f){
		int n=0;
		if(f=="liar"){n=1;}
		if(f=="cigarrillos"){n=2;}
		if(f=="puros"){n=3;}
		if(f=="pipa"){n=4;}
		if(f=="aspirar"){n=5;}
		if(f=="mascar"){n=6;}
		myDataBase=SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		Calendar cal = Calendar.getInstance(); 
		// Built as day/month/year with no zero padding; one is added to the month because Calendar
		// months start at 0.
		String h=(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))+"/"+(String.valueOf(cal.get(Calendar.MONTH)+1))+"/"+String.valueOf(cal.get(Calendar.YEAR)));
		myDataBase.execSQL("UPDATE p SET fecha='"+h+"' WHERE id="+n);
		close();
	}
	//hace que se indique que la base de datos ha sido copiada
	public void cambiar1(){
		myDataBase=SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// The copy flag is stored on row 6.
		myDataBase.execSQL("UPDATE p SET copia=1 WHERE id=6");
		close();
	}

	public void abrirBaseDatos() throws SQLException{
		myDataBase=SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	}
	@Override
	public synchronized void close(){
		if(myDataBase != null){
			myDataBase.close();
		}
		super.close();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
