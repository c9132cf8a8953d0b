/*
 * Immutable entry whose minuto label, texto and Integer tipo are all fixed by the constructor;
 * minuto is a string, not a number.
 */
package futbol.app.bo;

public class Minuto {

	private String minuto;
	private String texto;
	private Integer tipo;

	public Minuto(String minuto, String texto, Integer tipo) {
		this.minuto = minuto;
		this.texto = texto;
		this.tipo = tipo;
	}

	public String getMinuto() {
		return minuto;
	}

	public String getTexto() {
		return texto;
	}

	public Integer getTipo() {
		return tipo;
	}
}
