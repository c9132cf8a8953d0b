package futbol.app.constante;

public class Constantes {

	// ESTADOS DE LA RADIO
	public static final Integer RADIO_DEFAULT = 0;
	public static final Integer RADIO_PREPARING = 1;
	public static final Integer RADIO_ISPLAYING = 2;
	public static final Integer RADIO_PAUSE = 3;

	// TIPOS DE PUESTO EN LA CLASIFICACION (CODIGO "tipo" DEL SERVIDOR)
	public static final Integer CLASIF_TIPO_CHAMPION = 1;
	public static final Integer CLASIF_TIPO_UEFA = 2;
	public static final Integer CLASIF_TIPO_DESCENSO = 3;

	// TIEMPOS EN MILISEGUNDOS
	public static final int TIME_DELAY = 300;
	public static final int TIME_ANIM = 300;

}
