/*
 * User record used both ways. Setters fill id, nick, password, password_antiguo, email, idEquipo,
 * uuid and imei for outgoing requests. id, nick, password, email, imei and color can be read back.
 * password_antiguo, idEquipo and uuid have no getter, and color has no setter, so it is filled
 * only from outside this class.
 */
package futbol.app.bo;

public class Usuario {

	private Integer id;
	private String nick;
	private String password;
	private String password_antiguo;
	private String email;
	private Integer idEquipo;
	private String uuid;
	private String imei;
	private Color color;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPassword_antiguo(String password_antiguo) {
		this.password_antiguo = password_antiguo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdEquipo(Integer idEquipo) {
		this.idEquipo = idEquipo;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Color getColor() {
		return color;
	}
}
