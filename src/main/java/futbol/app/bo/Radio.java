/*
 * A radio entry with nombre, url and urlImagen; Utils.findRadioByUrl matches entries on url.
 */
package futbol.app.bo;

public class Radio {

	private String nombre;
	private String url;
	private String urlImagen;

	public String getNombre() {
		return nombre;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlImagen() {
		return urlImagen;
	}
}
