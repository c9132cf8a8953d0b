/*
 * Relative service paths to be appended to a base URL. Every path except TWITTER embeds
 * Stylo.ID_EQUIPO, concatenated when the class loads. VERSION and TWITTER end with an open
 * parameter, so callers append the versionCode or the screen name, as TwitterController does.
 */
package futbol.app.webservice;

import futbol.app.constante.Stylo;

public class Webservices {

	public static final String VERSION = "version.php?idEquipo=" + Stylo.ID_EQUIPO + "&versionCode=";
	public static final String NOTICIAS = "noticias.php?idEquipo=" + Stylo.ID_EQUIPO + "&numPag=0&numElem=5";
	public static final String CLASI2 = "clasificacion.php?idEquipo=" + Stylo.ID_EQUIPO;
	public static final String JORNADA = "jornada.php?idEquipo=" + Stylo.ID_EQUIPO;
	public static final String RESULTADOS = "resultados.php?idEquipo=" + Stylo.ID_EQUIPO;
	public static final String DIRECTO = "directo.php?idEquipo=" + Stylo.ID_EQUIPO;
	public static final String TWITTER = "twitter.php?screen_name=";

}
