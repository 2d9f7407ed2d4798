/*
 * Robolectric tests drive MainActivity and the tabacos list activity through their buttons,
 * intents and dialogs, and check the screen against rows written to and read from the "tabaco"
 * SQLite database with meter and filas. Before each test the database folder is pointed at
 * Robolectric's, the shared MainActivity.dialog is cleared and a fresh activity is built; after
 * each test any PreciosWeb server is stopped. Update tests first call web to serve a temp file of
 * price lines, then actualizar walks button, kind menu and Si or No, and waits on the main looper
 * until MainActivity.dialog stops showing.
 */
package tabaco.espana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PreciosWeb;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	HttpServer web;
	Path precios;
	MainActivity main;

	@Before
	public void iniciar() {
		// The trailing "/" is needed because meter and filas append "tabaco" directly; it is set
		// before the activity is built so that the app and the helpers use the same file.
		datos.DB_PATH = RuntimeEnvironment.getApplication().getDatabasePath("tabaco").getParent() + "/";
		// The field is static, so a dialog left from an earlier test would end actualizar's wait
		// at once or give a stale message.
		MainActivity.dialog = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void parar() {
		// web is set only by tests that call web(); stopping with no delay frees port 80 for the
		// next test's server.
		if (web != null) {
			web.stop(0);
		}
	}

	@Test
	public void inicioCopiaLaBaseUnaVez() {
		// The toast comes from the setup in iniciar; the second build below must show no toast and
		// keep the inserted row, which proves the database is copied only once.
		assertEquals("Base de datos copiada", ShadowToast.getTextOfLatestToast());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Columns of liar are name, price, grams and price per gram, as the update test shows: 5.5
		// / 50 = 0.11.
		meter("liar", new Object[] {"Sierra", 5.5, 30, 0.18});
		ShadowToast.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Sierra|5.5|30|0.18"), filas("liar"));
	}

	@Test
	public void explorarConYSinGramos() {
		meter("liar", new Object[] {"Sierra", 5.5, 30, 0.18}, new Object[] {"Mar", 9, 50, 0.18});
		tabacos liar = abrir(R.id.imageButton2);
		assertEquals("Tabaco de liar", liar.getTitle().toString());
		// Cells read as the row number, the name, the grams with " g" and the price with " €";
		// cigarrillos has no grams, so its row has three cells.
		assertEquals(Arrays.asList("1", "Sierra", "30 g", "5.5 €"), fila(liar, 0));
		// The date after "actualizacion: " is empty because no update has stored one.
		assertEquals("Mostrando 1-2 de 2\nUltima actualizacion: ", liar.s.getText().toString());
		meter("cigarrillos", new Object[] {"Roja", 5.15});
		tabacos cigarrillos = abrir(R.id.imageButton7);
		assertEquals("Cigarrillos", cigarrillos.getTitle().toString());
		assertEquals(Arrays.asList("1", "Roja", "5.15 €"), fila(cigarrillos, 0));
	}

	@Test
	public void paginarSinSalirDeLasFilas() {
		// With 120 rows and pages of 50, next goes 51-100 and then 101-120, stays there on a third
		// press, and back returns to 1-50, where a third press changes nothing.
		Object[][] filas = new Object[120][];
		for (int x = 0; x < 120; x++) {
			filas[x] = new Object[] {"Pipa " + (x + 1), x, 50, 0.1};
		}
		meter("pipa", filas);
		tabacos pipa = abrir(R.id.imageButton4);
		String[] esperado = {"51-100", "101-120", "101-120", "51-100", "1-50", "1-50"};
		int[] botones = {R.id.imageButton8, R.id.imageButton8, R.id.imageButton8, R.id.imageButton7, R.id.imageButton7, R.id.imageButton7};
		for (int x = 0; x < botones.length; x++) {
			pipa.findViewById(botones[x]).performClick();
			assertTrue(pipa.s.getText().toString().startsWith("Mostrando " + esperado[x] + " de 120"));
			// Rows are inserted in order, so a page's first name is "Pipa " plus the first number
			// of its range, e.g. "Pipa 51".
			assertEquals("Pipa " + esperado[x].split("-")[0], fila(pipa, 0).get(1));
		}
	}

	@Test
	public void ordenarPorPrecioNumericoDesdeLaPrimeraPagina() {
		Object[][] filas = new Object[60][];
		for (int x = 0; x < 60; x++) {
			// Prices run 60 down to 1 (x = 59 costs 1), so a numeric sort gives 1, 2, ... 12; a
			// text sort would put 10, 11 and 12 right after 1.
			filas[x] = new Object[] {"Liar " + x, 60 - x, x, 0.1};
		}
		meter("liar", filas);
		// puros has only a name and a price, so its sort menu offers just abc and precio.
		meter("puros", new Object[] {"Habano", 12.5});
		tabacos puros = abrir(R.id.imageButton3);
		puros.d.performClick();
		assertEquals(Arrays.asList("abc", "precio"), opciones("Ordenar por:"));
		tabacos liar = abrir(R.id.imageButton2);
		// Moving to the second page first checks that sorting goes back to 1-50.
		liar.findViewById(R.id.imageButton8).performClick();
		liar.d.performClick();
		assertEquals(Arrays.asList("abc", "tamaño", "precio", "precio/g"), opciones("Ordenar por:"));
		// Item 2 of the liar menu is "precio".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Ordenar por: precio", liar.d.getText().toString());
		assertTrue(liar.s.getText().toString().startsWith("Mostrando 1-50 de 60"));
		for (int x = 0; x < 12; x++) {
			assertEquals((x + 1) + " €", fila(liar, x).get(3));
		}
	}

	@Test
	public void menuDeOpcionesConAjustes() {
		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void actualizarTipoConGramos() throws Exception {
		// "(50g)" gives 50 grams and leaves "Picadura Sierra " with its trailing space; "5,50"
		// becomes 5.5, and 5.5 / 50 = 0.11. A name with no grams stores 0 grams and 0 per gram,
		// and the pipa line is left out.
		web("liar;Picadura Sierra (50g);5,50", "liar;Sin peso;4,00", "pipa;Otra (10g);1,00");
		assertEquals("Datos actualizados", actualizar("liar", true));
		assertEquals(Arrays.asList("Picadura Sierra |5.5|50|0.11", "Sin peso|4|0|0"), filas("liar"));
		Calendar hoy = Calendar.getInstance();
		// Day and month are not zero padded, and Calendar months start at 0, hence the + 1.
		String fecha = hoy.get(Calendar.DAY_OF_MONTH) + "/" + (hoy.get(Calendar.MONTH) + 1) + "/" + hoy.get(Calendar.YEAR);
		assertEquals(fecha, new datos(main).fecha("liar"));
		assertEquals("", new datos(main).fecha("pipa"));
		// The server reads the file at each request, so rewriting it changes the next answer; the
		// update replaces the old rows, and 5 / 25 = 0.2.
		Files.write(precios, Arrays.asList("liar;Mar (25g);5,00"));
		assertEquals("Datos actualizados", actualizar("liar", true));
		assertEquals(Arrays.asList("Mar |5|25|0.2"), filas("liar"));
	}

	@Test
	public void actualizarTipoSinGramos() throws Exception {
		web("cigarrillos;Cajetilla Roja;5,15", "puros;Habano;12,50");
		assertEquals("Datos actualizados", actualizar("cigarrillos", true));
		assertEquals(Arrays.asList("Cajetilla Roja|5.15"), filas("cigarrillos"));
		assertEquals(Arrays.asList(), filas("puros"));
	}

	@Test
	public void errorDeActualizacionGuardaLosPrecios() throws Exception {
		// Each failing update is a different case: no server yet, a price that is not a number, no
		// lines for liar, and a name with no "(" before the grams. After all of them the old row
		// stays and no date is stored.
		meter("liar", new Object[] {"Vieja", 4, 40, 0.1});
		assertEquals("Error al actualizar los datos", actualizar("liar", true));
		web("liar;Nueva (30g);gratis");
		assertEquals("Error al actualizar los datos", actualizar("liar", true));
		Files.write(precios, Arrays.asList("pipa;Sin filas de liar (10g);1,00"));
		assertEquals("Error al actualizar los datos", actualizar("liar", true));
		Files.write(precios, Arrays.asList("liar;Nueva 30g);4,00"));
		assertEquals("Error al actualizar los datos", actualizar("liar", true));
		assertEquals(Arrays.asList("Vieja|4|40|0.1"), filas("liar"));
		assertEquals("", new datos(main).fecha("liar"));
	}

	@Test
	public void noNoCambiaNada() throws Exception {
		// Flags 0 opens the file read and write. Row 3 of p holds the date that the dialog shows
		// for puros, the third kind in the menu.
		SQLiteDatabase bd = SQLiteDatabase.openDatabase(datos.DB_PATH + "tabaco", null, 0);
		bd.execSQL("UPDATE p SET fecha=? WHERE id=?", new Object[] {"1/2/2020", 3});
		bd.close();
		main.findViewById(R.id.imageButton1).performClick();
		assertEquals(Arrays.asList("liar", "cigarrillos", "puros", "pipa", "mascar", "aspirar"),
				opciones("Seleccione tabaco para actualizar los datos"));
		web("puros;Habano;12,50");
		// After No, MainActivity.dialog is still null, so actualizar returns null and the latest
		// dialog is still the confirmation.
		assertNull(actualizar("puros", false));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Actualizar datos", shadowOf(dialogo).getTitle());
		assertTrue(shadowOf(dialogo).getMessage().toString().startsWith("Ultima actualizacion: 1/2/2020\n"));
		assertEquals(Arrays.asList(), filas("puros"));
	}

	/** Opens a kind's list as MainActivity does: its button, then the intent that it sends. */
	tabacos abrir(int boton) {
		main.findViewById(boton).performClick();
		// The list activity is built from the intent that the click started, as the system would
		// start it.
		return Robolectric.buildActivity(tabacos.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The texts of one row of a list, a cell from each column. */
	List<String> fila(tabacos lista, int fila) {
		List<String> celdas = new ArrayList<>();
		// bloq holds one LinearLayout per column, so a row is the child at the same index in each
		// column; trim drops any padding spaces.
		for (int x = 0; x < lista.bloq.getChildCount(); x++) {
			View celda = ((LinearLayout) lista.bloq.getChildAt(x)).getChildAt(fila);
			celdas.add(((TextView) celda).getText().toString().trim());
		}
		return celdas;
	}

	/** The items of the context menu that is showing, checked against its header. */
	List<String> opciones(String cabecera) {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cabecera, shadowOf(menu).getTitle());
		ListAdapter items = menu.getListView().getAdapter();
		List<String> titulos = new ArrayList<>();
		for (int x = 0; x < items.getCount(); x++) {
			titulos.add(items.getItem(x).toString());
		}
		return titulos;
	}

	/** Update button, the kind from the menu, then Si or No; the message that the update ends on. */
	String actualizar(String tipo, boolean si) throws InterruptedException {
		main.findViewById(R.id.imageButton1).performClick();
		// The kind is found by its text in the menu, so no index is hard-coded; a kind that is not
		// listed gives -1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opciones("Seleccione tabaco para actualizar los datos").indexOf(tipo));
		ShadowAlertDialog.getLatestAlertDialog().getButton(si ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs posted work and the sleep lets other threads progress; the
		// loop ends when the dialog closes or after 20 seconds.
		long fin = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (MainActivity.dialog != null && MainActivity.dialog.isShowing() && System.currentTimeMillis() < fin);
		// null means no dialog was opened, which is the case after No.
		return MainActivity.dialog == null ? null : shadowOf(MainActivity.dialog).getMessage().toString();
	}

	void web(String... lineas) throws Exception {
		// Each call makes a new temp file, and the server keeps that path until the test ends.
		precios = Files.createTempFile("precios", ".txt");
		Files.write(precios, Arrays.asList(lineas));
		web = PreciosWeb.iniciar(precios);
	}

	void meter(String tabla, Object[]... filas) {
		SQLiteDatabase bd = SQLiteDatabase.openDatabase(datos.DB_PATH + "tabaco", null, 0);
		for (Object[] fila : filas) {
			// One "?" per value: a four-value row gives "?,?,?,?", which must match the table's
			// column count.
			bd.execSQL("INSERT INTO " + tabla + " VALUES(?" + ",?".repeat(fila.length - 1) + ")", fila);
		}
		bd.close();
	}

	List<String> filas(String tabla) {
		SQLiteDatabase bd = SQLiteDatabase.openDatabase(datos.DB_PATH + "tabaco", null, 0);
		Cursor c = bd.rawQuery("SELECT * FROM " + tabla, null);
		List<String> filas = new ArrayList<>();
		while (c.moveToNext()) {
			String[] celdas = new String[c.getColumnCount()];
			for (int x = 0; x < celdas.length; x++) {
				// getString turns stored numbers into SQLite's text, such as 5.5 or 4, which is
				// the form the expected strings use.
				celdas[x] = c.getString(x);
			}
			filas.add(String.join("|", celdas));
		}
		c.close();
		bd.close();
		return filas;
	}
}
