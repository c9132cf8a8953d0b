package futbol.app.constante;

public class Stylo {

	// IDENTIFICADOR DEL EQUIPO EN EL SERVIDOR
	public static final Integer ID_EQUIPO = 19;

}
