/*
 * Shows the stored prices for one tobacco type in pages of 50 rows, taking the type from
 * MainActivity.tipo. It builds vertical column layouts inside bloq: row numbers, names, grams and
 * prices. The grams column is left out when tipo is the main screen's cigarrillos or puros button.
 * The context menu sets the ORDER BY column, and poner10 redraws the page. On this screen,
 * imageButton8 moves to the next page and imageButton7 to the previous one.
 */
package tabaco.espana;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class tabacos extends Activity {
	datos bd=new datos(this);
	int toca;
	Button d,s;
	LinearLayout bloq;
	String tipot,modom;
	View im7,im8;
	int modo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tabacos);
		d=findViewById(R.id.d);
		s=findViewById(R.id.s);
		bloq=findViewById(R.id.bloq);
		im7=findViewById(R.id.imageButton7);
		im8=findViewById(R.id.imageButton8);
		// Starting at -50 lets the first poner10(im8) call add 50 and land on row 0.
		toca=-50;
		modom=null;
		// Ids are those of the main screen buttons; an unmatched id leaves tipot null.
		switch(MainActivity.tipo.getId()){
		case R.id.imageButton2:tipot="liar";
		setTitle("Tabaco de liar");
		break;
		
		case R.id.imageButton3:tipot="puros";
		setTitle("Puros");
		break;
		
		case R.id.imageButton6:tipot="aspirar";
		setTitle("Tabaco de aspirar");
		break;
		
		case R.id.imageButton4:tipot="pipa";
		setTitle("Tabaco de pipa");
		break;
		
		case R.id.imageButton5:tipot="mascar";
		setTitle("Tabaco de mascar");
		break;
		
		case R.id.imageButton7:tipot="cigarrillos";
		setTitle("Cigarrillos");
		break;
		}
		poner10(im8);
	}
	
	public void llamarmenu(View v){
    	registerForContextMenu(v);
    	openContextMenu(v);
    	unregisterForContextMenu(v);
    }
	
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Ordenar por:");
		menu.add(0, 1, 0, "abc");
		// Sorting by size or by price per gram is offered only for types whose table has those
		// columns.
		if(MainActivity.tipo.getId()!=R.id.imageButton7&&MainActivity.tipo.getId()!=R.id.imageButton3)menu.add(0, 2, 0, "tamaño");
		menu.add(0, 3, 0, "precio");
		if(MainActivity.tipo.getId()!=R.id.imageButton7&&MainActivity.tipo.getId()!=R.id.imageButton3)menu.add(0, 4, 0, "precio/g");
	}
	
	/**
	 * modom becomes the query's ORDER BY column, and null keeps table order; toca goes back to -50
	 * so the sorted list starts at its first page.
	 */
	public boolean onContextItemSelected(MenuItem item) {
    	modo=item.getItemId();
    	d.setText("Ordenar por: "+item.getTitle());
    	toca=-50;
    	switch(modo){
    	case 1: 	modom=null;
    				break;
    	case 2:		modom="gramo";
    				break;
    	case 3:		modom="precio";
					break;
    	case 4:		modom="pg";
					break;
    	}
    	poner10(im8);
    	return true;
	}
	
	public void poner10(View v){
		bloq.removeAllViews();
		LinearLayout id=new LinearLayout(this);
		LinearLayout n=new LinearLayout(this);
		LinearLayout p=new LinearLayout(this);
		LinearLayout g=new LinearLayout(this);
		id.setOrientation(LinearLayout.VERTICAL);
		n.setOrientation(LinearLayout.VERTICAL);
		p.setOrientation(LinearLayout.VERTICAL);
		g.setOrientation(LinearLayout.VERTICAL);
		bd.abrirBaseDatos();
		Cursor c;
		if(MainActivity.tipo.getId()!=R.id.imageButton7&&MainActivity.tipo.getId()!=R.id.imageButton3){
			c=bd.myDataBase.query(tipot, new String[] {"nombre","precio","gramo","pg"},null,null,null,null,modom);
		}else{
			c=bd.myDataBase.query(tipot, new String[] {"nombre","precio"},null,null,null,null,modom);
		}
		// Compares against this screen's own paging buttons, not against MainActivity.tipo.
		switch(v.getId()){
		case R.id.imageButton8:toca=toca+50;
		break;
		case R.id.imageButton7:toca=toca-50;
		break;
		}
		// Clamps the page: with 120 rows and toca 100, next gives 150, which drops back to 100,
		// and dep is cut to 120, showing rows 101 to 120. With 0 rows toca stays 0 and the text
		// reads "1-0 de 0".
		if(toca<0){toca=0;}
		if(toca>=c.getCount()&&toca>0){toca=toca-50;}
		int dep=toca+50;
		if(dep>c.getCount()){dep=c.getCount();}
		for(int x=toca;x<dep;x++){
			c.moveToPosition(x);
			TextView idd=new TextView(this);
			idd.setText("   "+(x+1)+"   ");
			idd.setTextColor(Color.YELLOW);
			id.addView(idd);
			TextView nn=new TextView(this);
			nn.setText(c.getString(0)+"   ");
			nn.setTextColor(Color.YELLOW);
			n.addView(nn);
			if(MainActivity.tipo.getId()!=R.id.imageButton7&&MainActivity.tipo.getId()!=R.id.imageButton3){
				TextView gg=new TextView(this);
				gg.setText(c.getString(2)+" g   ");
				gg.setTextColor(Color.YELLOW);
				g.addView(gg);
			}
			TextView pp=new TextView(this);
			pp.setText(c.getString(1)+" €");
			pp.setTextColor(Color.YELLOW);
			p.addView(pp);
		}
		s.setText("Mostrando "+(toca+1)+"-"+dep+" de "+c.getCount()+
                "\nUltima actualizacion: "+bd.fecha(tipot));
		bloq.addView(id);
		bloq.addView(n);
		if(MainActivity.tipo.getId()!=R.id.imageButton7&&MainActivity.tipo.getId()!=R.id.imageButton3){
			bloq.addView(g);
		}
		bloq.addView(p);
		c.close();
		bd.close();
	}
}
