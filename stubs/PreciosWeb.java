// Stand-in for the price web site www.preciotabaco.com, which no machine here can reach.
// A small HTTP server on 127.0.0.1 port 80 that answers, on the six price pages that
// MainActivity.actualizar1 posts to, an HTML table built at each request from a data file of
// "tipo;nombre;precio" lines (decimal comma); other paths get 404. stubs/hosts maps the site's
// name to 127.0.0.1. Start it by hand with: java stubs/PreciosWeb.java [stubs/precios.txt]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class PreciosWeb {
	static final Map<String, String> PAGINAS = Map.of(
			"/precios-de-tabaco-de-liar", "liar",
			"/precios-tabaco-cajetillas", "cigarrillos",
			"/precios-de-puros-y-cigarros", "puros",
			"/precios-de-tabaco-de-pipa", "pipa",
			"/precios-de-tabaco-de-mascar", "mascar",
			"/precios-de-tabaco-de-aspirar", "aspirar");

	public static void main(String[] args) throws IOException {
		iniciar(Path.of(args.length > 0 ? args[0] : "stubs/precios.txt"));
		System.out.println("Web de precios en http://127.0.0.1:80/");
	}

	public static HttpServer iniciar(Path datos) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		servidor.createContext("/", intercambio -> responder(intercambio, datos));
		servidor.start();
		return servidor;
	}

	static void responder(HttpExchange intercambio, Path datos) throws IOException {
		String tipo = PAGINAS.get(intercambio.getRequestURI().getPath());
		String metodo = intercambio.getRequestMethod();
		int estado = 200;
		String cuerpo;
		if (tipo != null && (metodo.equals("POST") || metodo.equals("GET"))) {
			cuerpo = pagina(tipo, Files.readAllLines(datos, StandardCharsets.UTF_8));
		} else {
			estado = 404;
			cuerpo = "<html><body>No encontrado</body></html>";
		}
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		intercambio.sendResponseHeaders(estado, bytes.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(bytes);
		}
	}

	// Row 1 is the header; the kind's rows follow from row 2, and </tbody> closes the last one.
	static String pagina(String tipo, List<String> lineas) {
		StringBuilder html = new StringBuilder("<html><body><table><thead><tr class=\"row-1\">"
				+ "<th class=\"column-1\">Marca</th><th class=\"column-2\">Precio</th>"
				+ "<th class=\"column-3\">Tipo</th></tr></thead><tbody>\n");
		int fila = 2;
		for (String linea : lineas) {
			String[] campos = linea.split(";", 3);
			if (campos.length < 3 || !campos[0].trim().equals(tipo)) {
				continue;
			}
			html.append("<tr class=\"row-").append(fila).append("\"><td class=\"column-1\"><a href=\"/marca/")
					.append(fila).append("\">").append(campos[1].trim()).append("</a></td><td class=\"column-2\">")
					.append(campos[2].trim()).append("</td><td class=\"column-3\">").append(tipo).append("</td></tr>\n");
			fila++;
		}
		return html.append("</tbody></table></body></html>\n").toString();
	}
}
