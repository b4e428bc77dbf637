/*
 * Stand-in for the game server, which can't be had here: the eleven services the app sends to
 * DOMINIO + "/on_president" (form-encoded POST, one JSON object back), with saloons, tables,
 * chats and matches kept in memory.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Merges the form body and the URL query into one decoded map in atiende, then answers every
 * request in the synchronized responde, so all players, saloon chats and tables are touched by one
 * thread at a time. Each call first drops players idle for over a minute. version_code and
 * con_id_salon work without a known uuid; every other service needs one. When the caller sits at a
 * table with a match, that Juego is advanced to the current time before the service runs, so turn
 * timeouts and bot moves happen only when some seated player sends a request. empieza starts a
 * match once the humans plus the admin's bots fill four seats. levanta puts a bot in a leaving
 * player's seat during a match, and resets a table left with no humans. Any RuntimeException
 * becomes the falla reply, still sent with HTTP status 200.
 */
public class Servidor {

	public static final String SRV = "/on_president";
	static final String[] SALONES = {"Oros", "Copas", "Espadas", "Bastos"};	// id_salon 1..4
	static final long INACTIVO = 60000;		// ms without requests before a player is dropped
	static final int MENSAJES = 20;			// chat lines kept

	static class Jugador {
		String uuid, nombre = "bot";
		int ima = -1, puntos, salon, mesa = -1, asiento = -1;
		long visto;
		boolean bot;
	}

	static class Mesa {
		Jugador[] asientos = new Jugador[4];
		int admin = -1, bots, velocidad, reglas;
		List<JSONObject> chat = new ArrayList<>();
		Juego juego;
	}

	private final HttpServer http;
	private final int version;
	private final long retardoBots;
	private final Map<String, Jugador> jugadores = new HashMap<>();
	private final Mesa[][] mesas = new Mesa[SALONES.length][10];
	private final List<List<JSONObject>> chats = new ArrayList<>();

	private Servidor(int puerto, int version, long retardoBots) throws IOException {
		this.version = version;
		this.retardoBots = retardoBots;
		for (int s = 0; s < SALONES.length; s++) {
			chats.add(new ArrayList<>());
			for (int m = 0; m < 10; m++)
				mesas[s][m] = new Mesa();
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		http.createContext(SRV, this::atiende);
		http.start();
	}

	/** Starts a stand-in on 127.0.0.1:puerto answering version_code with version. */
	public static Servidor arranca(int puerto, int version, long retardoBots) throws IOException {
		return new Servidor(puerto, version, retardoBots);
	}

	public void para() {
		http.stop(0);
	}

	/**
	 * For tests: starts one stand-in per JVM on the port of txl.president.dominio, bots without
	 * delay. A second call, also from another Robolectric sandbox's class loader, does nothing.
	 */
	public static void compartido() throws IOException {
		if (System.getProperty("txl.servidor.activo") != null)
			return;
		int puerto = URI.create(System.getProperty("txl.president.dominio", "http://127.0.0.1:8080")).getPort();
		try {
			arranca(puerto, util.Util.VERSION_CODE, 0);
		} catch (BindException e) {
			// already listening there (a stand-in started by hand)
		}
		System.setProperty("txl.servidor.activo", "" + puerto);
	}

	/** For tests: sends one request the way net.Peticion does (claveValor: key, value, ...). */
	public static JSONObject pide(String dominio, String... claveValor) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(dominio + SRV).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(formulario(claveValor).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			return (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String formulario(String... claveValor) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 1 < claveValor.length; i += 2)
			b.append(i == 0 ? "" : "&").append(URLEncoder.encode(claveValor[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(claveValor[i + 1], "UTF-8"));
		return b.toString();
	}

	/** Arguments: port (8080), version code (util.Util.VERSION_CODE), bot delay in ms (1000). */
	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : util.Util.VERSION_CODE;
		arranca(puerto, version, args.length > 2 ? Long.parseLong(args[2]) : 1000);
		System.out.println("Game server stand-in on http://127.0.0.1:" + puerto + SRV + ", version_code " + version);
	}

	private void atiende(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String consulta = ex.getRequestURI().getRawQuery();
		for (String par : (cuerpo + "&" + (consulta == null ? "" : consulta)).split("&")) {
			int i = par.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
		}
		JSONObject r;
		try {
			r = responde(q, System.currentTimeMillis());
		} catch (RuntimeException e) {
			r = falla();
		}
		byte[] bytes = r.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	@SuppressWarnings("unchecked")
	synchronized JSONObject responde(Map<String, String> q, long ahora) {
		purga(ahora);
		String servicio = q.getOrDefault("service", "");
		JSONObject r = new JSONObject();
		r.put("exito", true);
		r.put("error", 0);
		if (servicio.equals("version_code")) {
			JSONArray salones = new JSONArray();
			for (int s = 0; s < SALONES.length; s++) {
				int num = 0;
				for (Jugador j : jugadores.values())
					num += j.salon == s + 1 ? 1 : 0;
				salones.add(objeto("nombre", SALONES[s], "id_salon", s + 1, "num_con", num));
			}
			r.put("version_code", version);
			r.put("salones", salones);
			return r;
		}
		if (servicio.equals("con_id_salon")) {
			int salon = entero(q.get("id_salon"), 0);
			if (salon < 1 || salon > SALONES.length)
				return falla();
			String uuid = q.getOrDefault("uuid", "");
			Jugador j = jugadores.get(uuid);
			if (j == null) {
				j = new Jugador();
				j.uuid = uuid.isEmpty() ? UUID.randomUUID().toString() : uuid;
				jugadores.put(j.uuid, j);
			}
			levanta(j);
			j.salon = salon;
			datos(j, q, ahora);
			r.put("uuid", j.uuid);
			r.put("id_salon", salon);
			return r;
		}
		Jugador j = jugadores.get(q.get("uuid"));
		if (j == null)
			return falla();
		j.visto = ahora;
		Mesa m = j.mesa < 0 ? null : mesas[j.salon - 1][j.mesa];
		if (m != null && m.juego != null)
			m.juego.avanza(ahora);
		switch (servicio) {
		case "status_salon":
			datos(j, q, ahora);
			if (m != null && m.admin == j.asiento && m.juego == null) {
				m.bots = Math.max(0, Math.min(2, entero(q.get("bots"), m.bots)));
				m.velocidad = Math.max(0, Math.min(1, entero(q.get("velocidad"), m.velocidad)));
				m.reglas = Math.max(0, Math.min(3, entero(q.get("reglas"), m.reglas)));
				empieza(m, ahora);
			}
			return salon(r, j, true);
		case "mens_salon":
			habla(chats.get(j.salon - 1), j, q.get("mensaje"));
			r.put("mensajes", new ArrayList<>(chats.get(j.salon - 1)));
			return r;
		case "con_mesa":
			int n = entero(q.get("id_mesa"), -1);
			if (j.mesa == -1 && n >= 0 && n < 10 && num(mesas[j.salon - 1][n]) < 4) {
				Mesa nueva = mesas[j.salon - 1][n];
				for (int a = 0; j.mesa == -1; a++) {
					if (nueva.asientos[a] == null) {
						nueva.asientos[a] = j;
						j.mesa = n;
						j.asiento = a;
					}
				}
				if (nueva.admin == -1)
					nueva.admin = j.asiento;
				empieza(nueva, ahora);
			} else {
				r.put("error", 1);
			}
			return salon(r, j, false);
		case "desc_mesa":
			levanta(j);
			return salon(r, j, false);
		case "desc_salon":
			levanta(j);
			jugadores.remove(j.uuid);
			return r;
		case "quien_habla":
		case "decision_jug":
		case "mens_mesa":
		case "termina_partida":
			if (m == null || m.juego == null)
				return falla();
			if (servicio.equals("decision_jug"))
				m.juego.decide(j.asiento, q.get("decision"), entero(q.get("num"), 0), ahora);
			else if (servicio.equals("mens_mesa"))
				habla(m.chat, j, q.get("mensaje"));
			else if (servicio.equals("termina_partida") && m.juego.p.habla == -1)
				m.juego.listo[j.asiento] = true;
			m.juego.avanza(ahora);
			return mesa(r, m, j, ahora);
		default:
			return falla();
		}
	}

	@SuppressWarnings("unchecked")
	private static JSONObject falla() {
		JSONObject r = new JSONObject();
		r.put("exito", false);
		r.put("error", 1);
		return r;
	}

	private static int entero(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	@SuppressWarnings("unchecked")
	private static JSONObject objeto(Object... claveValor) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < claveValor.length; i += 2)
			o.put(claveValor[i], claveValor[i + 1]);
		return o;
	}

	private static void datos(Jugador j, Map<String, String> q, long ahora) {
		j.nombre = q.getOrDefault("nombre", j.nombre);
		j.ima = entero(q.get("ima"), j.ima);
		j.puntos = entero(q.get("puntos"), j.puntos);
		j.visto = ahora;
	}

	private static void habla(List<JSONObject> chat, Jugador j, String mensaje) {
		if (mensaje == null || mensaje.isEmpty())
			return;
		chat.add(objeto("nombre", j.nombre, "ima", j.ima, "mensaje", mensaje));
		if (chat.size() > MENSAJES)
			chat.remove(0);
	}

	private void purga(long ahora) {
		for (Iterator<Jugador> it = jugadores.values().iterator(); it.hasNext();) {
			Jugador j = it.next();
			if (ahora - j.visto > INACTIVO) {
				levanta(j);
				it.remove();
			}
		}
	}

	private static int humanos(Mesa m) {
		int n = 0;
		for (Jugador j : m.asientos)
			n += j != null && !j.bot ? 1 : 0;
		return n;
	}

	/** Seats taken: humans plus the admin's bots, 4 while a match is on. */
	private static int num(Mesa m) {
		int h = humanos(m);
		return m.juego != null ? 4 : h == 0 ? 0 : h + Math.min(m.bots, 4 - h);
	}

	/** A full table gets its bots in the free seats and its first match. */
	private void empieza(Mesa m, long ahora) {
		if (m.juego != null || humanos(m) == 0 || num(m) < 4)
			return;
		for (int a = 0; a < 4; a++)
			if (m.asientos[a] == null)
				m.asientos[a] = bot();
		m.juego = new Juego(m.reglas, m.velocidad + 1, retardoBots, ahora);
		for (int a = 0; a < 4; a++)
			m.juego.bot[a] = m.asientos[a].bot;
	}

	private static Jugador bot() {
		Jugador b = new Jugador();
		b.bot = true;
		return b;
	}

	/** Stands the player up; during a match a bot takes the seat. A table with no human is cleared. */
	private void levanta(Jugador j) {
		if (j.mesa < 0)
			return;
		Mesa m = mesas[j.salon - 1][j.mesa];
		m.asientos[j.asiento] = m.juego == null ? null : bot();
		if (m.juego != null)
			m.juego.bot[j.asiento] = true;
		j.mesa = j.asiento = -1;
		if (humanos(m) == 0) {
			for (int i = 0; i < 10; i++)
				if (mesas[j.salon - 1][i] == m)
					mesas[j.salon - 1][i] = new Mesa();
		} else if (m.asientos[m.admin] == null || m.asientos[m.admin].bot) {
			for (int a = 3; a >= 0; a--)
				if (m.asientos[a] != null && !m.asientos[a].bot)
					m.admin = a;
		}
	}

	/** status_salon (with chat and who is on) and the other saloon replies. */
	@SuppressWarnings("unchecked")
	private JSONObject salon(JSONObject r, Jugador yo, boolean todo) {
		JSONArray lista = new JSONArray();
		for (Mesa m : mesas[yo.salon - 1]) {
			JSONArray sitios = new JSONArray();
			int virtuales = num(m) - humanos(m);
			for (Jugador j : m.asientos) {
				if (j == null && m.juego == null && virtuales-- > 0)
					j = bot();
				sitios.add(j == null ? objeto("nombre", "-", "ima", -1, "puntos", -1)
						: objeto("nombre", j.nombre, "ima", j.ima, "puntos", j.bot ? -1 : j.puntos));
			}
			lista.add(objeto("jugadores", sitios, "num", num(m), "num_bots", m.bots,
					"num_velocidad", m.velocidad, "admin", m.admin, "tipo_reglas", m.reglas));
		}
		r.put("mesas", lista);
		r.put("estado", yo.mesa);
		r.put("id_jug", yo.asiento);
		if (todo) {
			JSONArray conectados = new JSONArray();
			for (Jugador j : jugadores.values())
				if (j.salon == yo.salon)
					conectados.add(objeto("nombre", j.nombre, "ima", j.ima));
			r.put("conectados", conectados);
			r.put("mensajes", new ArrayList<>(chats.get(yo.salon - 1)));
		}
		return r;
	}

	/** The table snapshot V_Mesa reads, seen from yo's seat. */
	@SuppressWarnings("unchecked")
	private JSONObject mesa(JSONObject r, Mesa m, Jugador yo, long ahora) {
		Juego g = m.juego;
		JSONArray juego = new JSONArray(), mano = new JSONArray(), manos = new JSONArray(), jugs = new JSONArray(),
				puntos = new JSONArray(), resultado = new JSONArray(), posiciones = new JSONArray();
		for (int i = 0; i < 10; i++)
			mano.add(objeto("carta", g.c.imanos[yo.asiento][i]));
		for (int i = 0; i < 4; i++) {
			Jugador j = m.asientos[i];
			juego.add(objeto("sjuego", g.c.juego[i]));
			manos.add(objeto("num", g.c.numeroCartasInd(i)));
			jugs.add(objeto("nombre", j.nombre, "ima", j.ima, "puntos", j.puntos, "listo", j.bot || g.listo[i] ? 1 : 0));
			puntos.add(objeto("pjug", g.p.puntos[i]));
			resultado.add(objeto("res", g.p.resultadoPartida[i]));
			posiciones.add(objeto("pos", g.p.posicionesPartida[i]));
		}
		r.putAll(objeto("mensajes", new ArrayList<>(m.chat), "juego", juego, "mano", mano, "manos", manos,
				"jugadores", jugs, "puntos", puntos, "resultadoPartida", resultado, "posicionesPartida", posiciones,
				"tiempo", g.inicio / 1000, "tserver", ahora / 1000, "id_jugador", yo.asiento,
				"primeraRonda", g.p.primeraRonda, "num_velocidad", g.velocidad, "habla", g.p.habla,
				"flag_paso", g.flagPaso, "flag_salto", g.flagSalto,
				// while playing, gana only has to change with each turn so the client restarts its timer
				"gana", g.p.habla == -1 ? g.p.gana : g.turno));
		return r;
	}
}
