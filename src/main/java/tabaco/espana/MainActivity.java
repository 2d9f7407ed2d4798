/*
 * Main screen of the app. On first launch it copies the bundled database and marks it as copied.
 * Its buttons open the price list for one tobacco type, and its context menu picks a type to
 * refresh. A refresh runs on a worker thread: it downloads the type's price page with an HTTP
 * POST, parses the table rows into a staging table, and swaps that table with the live one by
 * renaming. It then stamps the update date. A static ProgressDialog shows progress, and each
 * message is posted with runOnUiThread.
 */
package tabaco.espana;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity {
	/**
	 * Static so the worker thread and the Runnables in actualizar1 can reach it; the "Si" handler
	 * assigns it before the thread starts.
	 */
	public static ProgressDialog dialog;
datos bd=new datos(this);
String tipoElegido;
String resultado;
int fila;
int totalFilas;
/**
 * Set by tipotabaco and read by the tabacos activity to pick the table and decide whether gram
 * columns exist.
 */
public static View tipo=null;
Handler hand=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // existe is false unless the last row of table p has copia 1; in that case the asset file
        // is copied over the database and cambiar1 sets the flag so later launches skip the copy.
        if(!bd.existe()){
        	try{bd.crearDataBase(datos.DB_NAME);
        	bd.cambiar1();
        	Toast.makeText(this, "Base de datos copiada", Toast.LENGTH_LONG).show();
        	}catch(IOException e){
        		e.printStackTrace();
        	}
        }
    }
    
    /**
     * Registering, opening and unregistering in one call makes the view show this menu only
     * through this click handler, not on a long press.
     */
    public void llamarmenu(View v){
    	registerForContextMenu(v);
    	openContextMenu(v);
    	unregisterForContextMenu(v);
    }
    
    /**
     * onContextItemSelected reads only each item's title, so these titles are the type names
     * passed to actualizar1 and to the date lookup.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Seleccione tabaco para actualizar los datos");
		menu.add(0, 1, 0, "liar");
		menu.add(0, 2, 0, "cigarrillos");
		menu.add(0, 3, 0, "puros");
		menu.add(0, 4, 0, "pipa");
		menu.add(0, 3, 0, "mascar");
		menu.add(0, 4, 0, "aspirar");
	}
    
    /**
     * Shows a confirmation dialog with the suge layout and the type's last update date; "Si" opens
     * a progress dialog and runs actualizar1 on a new thread, and "No" just closes it. Returning
     * true marks the selection as handled.
     */
    public boolean onContextItemSelected(MenuItem item) {
    	tipoElegido=item.getTitle().toString();
    	LayoutInflater factory = LayoutInflater.from(this);
        final View addView = factory.inflate(R.layout.suge, null);
    	AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Actualizar datos");
        dialogo1.setView(addView);
        dialogo1.setMessage("Ultima actualizacion: "+bd.fecha(tipoElegido)+"\n¿Desea actualizar los datos de "+tipoElegido+"?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            	// The dialog must exist before the thread starts, because every Runnable the
            	// thread posts calls setMessage on it.
            	MainActivity.dialog = ProgressDialog.show(MainActivity.this, "", "Actualizando datos de "+tipoElegido+"...", true);
            	Thread thread = new Thread() {
            		   public void run() {
            		Runnable changeMessage1 = new Runnable() {
            			public void run() {
            				MainActivity.dialog.setMessage("Actualizando datos de "+tipoElegido+"...");
            			}
            		};
					runOnUiThread(changeMessage1);
					// resultado, fila and totalFilas are fields, so the posted Runnables can read
					// them. Each Runnable reads the value at the moment it runs.
					resultado=actualizar1(tipoElegido);
					Runnable changeMessage = new Runnable() {
            			public void run() {
            				MainActivity.dialog.setMessage(resultado);
            			}
            		};
					runOnUiThread(changeMessage);
					// Keeps the result message visible for about a second; this sleep is on the
					// worker thread, so the UI keeps running.
					SystemClock.sleep(1000);
            		dialog.dismiss();
            		   }
                };
            	thread.start();
            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        dialogo1.show();
    	return true;
    }

    /**
     * Same register, open and unregister sequence as llamarmenu.
     */
    public void actualizar(View v){
    	registerForContextMenu(v);
    	openContextMenu(v);
    	unregisterForContextMenu(v);
    }
    
    /**
     * Runs on the worker thread and returns the text shown when it finishes. Cigarrillos and puros
     * stage into aux1 with name and price; the other types use aux with name, price, grams and
     * price per gram. Any failure before the renames leaves the live table unchanged and returns
     * the error text.
     */
    public String actualizar1(String tipoo) {
    		String vu="Datos actualizados";
    		String myPath = datos.DB_PATH + datos.DB_NAME;
    		String aux;
    		if(tipoo=="cigarrillos"||tipoo=="puros"){
    			aux="aux1";
    		}else{
    			aux="aux";
    		}
    		String ht=null;
    		if(tipoo=="liar"){
    			ht="http://www.preciotabaco.com/precios-de-tabaco-de-liar";
    		}
    		if(tipoo=="cigarrillos"){
    			ht="http://www.preciotabaco.com/precios-tabaco-cajetillas";
    		}
    		if(tipoo=="puros"){
    			ht="http://www.preciotabaco.com/precios-de-puros-y-cigarros";
    		}
    		if(tipoo=="pipa"){
    			ht="http://www.preciotabaco.com/precios-de-tabaco-de-pipa";
    		}
    		if(tipoo=="mascar"){
    			ht="http://www.preciotabaco.com/precios-de-tabaco-de-mascar";
    		}
    		if(tipoo=="aspirar"){
    			ht="http://www.preciotabaco.com/precios-de-tabaco-de-aspirar";
    		}
    		Runnable changeMessage2 = new Runnable() {
            	public void run() {
            		MainActivity.dialog.setMessage("Accediendo a la web...");
            	}
            };
            runOnUiThread(changeMessage2);
    		HttpClient httpclient = new DefaultHttpClient();
    		Runnable changeMessage4 = new Runnable() {
            	public void run() {
            		MainActivity.dialog.setMessage("Estableciendo conexion...");
            	}
            };
            runOnUiThread(changeMessage4);
    		HttpPost httppost = new HttpPost(ht);
			try {
				HttpResponse resp = httpclient.execute(httppost);
	    		Runnable changeMessage5 = new Runnable() {
	            	public void run() {
	            		MainActivity.dialog.setMessage("Recibiendo respuesta...");
	            	}
	            };
	            runOnUiThread(changeMessage5);
				String text = EntityUtils.toString(resp.getEntity());
				// An error status or a page with no price rows (row-2 is the first) fails the update.
				if(resp.getStatusLine().getStatusCode()!=200||text.indexOf("\"row-2\"")==-1){throw new IOException("Pagina sin precios: "+resp.getStatusLine());}
				Runnable changeMessage6 = new Runnable() {
	            	public void run() {
	            		MainActivity.dialog.setMessage("Preparando base de datos...");
	            	}
	            };
	            runOnUiThread(changeMessage6);
				// bd.close() closes the shared static handle along with the helper, so the handle
				// is reopened after the delete and before the inserts.
				datos.myDataBase=SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
				datos.myDataBase.execSQL("delete from "+aux+";");
				bd.close();
				datos.myDataBase=SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
				int tot=1;
				// Counts consecutive row markers starting from row-2. With markers row-1 to
				// row-11, tot is 11 and totalFilas is 10, and the loop reads row-2 to row-11; row-1 is
				// never read.
				while(text.indexOf("\"row-"+(tot+1)+"\"")!=-1){tot++;}
				totalFilas=tot-1;
				// fila and totalFilas feed the progress text: with tot 11 the loop runs x 2 to 11
				// and shows 1 to 10 of 10.
				for(int x=2;x<tot+1;x++){
					fila=x-1;
					Runnable changeMessage3 = new Runnable() {
		            	public void run() {
		            		MainActivity.dialog.setMessage("Actualizando "+fila+" de "+totalFilas+"...");
		            	}
		            };
		            runOnUiThread(changeMessage3);
					int i;
					// Row x's slice runs to the next row marker, or to "</tbody>" for the last
					// row, and is then cut from its first link to "</tr>".
					i=text.indexOf("\"row-"+x+"\"");
					int f;
					if(x==tot){
						f=text.indexOf("</tbody>");
					}else{
						f=text.indexOf("\"row-"+(x+1)+"\"");
					}
					String text1=text.subSequence(i, f).toString();
					
					i=text1.indexOf("<a href=\"");
					f=text1.indexOf("</tr>");
					text1=text1.subSequence(i, f).toString();
	
					i=text1.indexOf("\">");
					f=text1.indexOf("</a></td>");
					String marca=text1.subSequence(i+2, f).toString();
	
					// The price starts 10 characters after "column-2", past the closing quote and
					// bracket, and ends where the column-3 cell begins. Commas become dots so
					// Double.parseDouble accepts them: "4,50" becomes "4.50".
					i=text1.indexOf("column-2");
					f=text1.indexOf("</td><td class=\"column-3");
					String precio=text1.subSequence(i+10, f).toString().replace(",", ".");
	
					String gramos,precioGramo;
					if(tipoo=="cigarrillos"||tipoo=="puros"){
						// Bound parameters carry the values; apostrophes are stripped from the
						// name before insert.
						datos.myDataBase.execSQL("INSERT INTO "+aux+" VALUES(?,?);",
								new Object[] {marca.replace("'", ""), precio.trim()});
					}else{
						int n1;
						// The weight comes from a "(NNg)" in the name. "X (40g)" gives gramos 40, name
						// "X " and a price per gram of 4.50/40 = 0.1125. Names without "g)" store
						// 0 for both.
						n1=marca.indexOf("g)");
						if(n1!=-1){
							int n2=n1;
							// Walks back from "g)" to the nearest "("; with no "(" before it,
							// charAt throws StringIndexOutOfBoundsException, which the catch below
							// turns into the error message.
							while(marca.charAt(n2)!='('){
									n2--;
							}
							gramos=marca.substring(n2+1, n1);
							marca=marca.substring(0, n2);
							precioGramo=String.valueOf(Double.parseDouble(precio)/Double.parseDouble(gramos));
						}else{
							gramos="0";
							precioGramo="0";
						}
						datos.myDataBase.execSQL("INSERT INTO "+aux+" VALUES(?,?,?,?);",
								new Object[] {marca.replace("'", ""), precio.trim(), gramos.trim(), precioGramo.trim()});
					}
				}
				bd.close();
				// The three renames swap the tables: live becomes aux2, staging becomes live, and
				// aux2 becomes the staging table, so the old rows are cleared at the next refresh.
				datos.myDataBase=SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
				datos.myDataBase.execSQL("ALTER TABLE "+tipoo+" RENAME TO aux2;");
				datos.myDataBase.execSQL("ALTER TABLE "+aux+" RENAME TO "+tipoo+";");
				datos.myDataBase.execSQL("ALTER TABLE aux2 RENAME TO "+aux+";");
				// The date is updated only after the swap succeeds; cambiarfecha opens and closes
				// its own handle.
				bd.cambiarfecha(tipoo);
				bd.close();
			} catch (ClientProtocolException e) {
				vu="Error al actualizar los datos";
				e.printStackTrace();
			} catch (IOException e) {
				vu="Error al actualizar los datos";
				e.printStackTrace();
			}catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				vu="Error al actualizar los datos";
				e.printStackTrace();
				// Parse failures also close the helper and the open handle.
				bd.close();
			}
    	return vu;
    }
    
    /**
     * startActivity only queues the launch, so tipo is set before tabacos runs its onCreate and
     * reads it.
     */
    public void tipotabaco(View v){
    	startActivity(new Intent(this, tabacos.class));
        tipo=v;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
