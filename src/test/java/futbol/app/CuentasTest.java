/*
 * Robolectric tests of the account flows in MainDrawer: registering, logging out through the menu,
 * logging in again, rejected forms, the password reminder and the profile screen. Each test builds
 * its activity through abrir, which first sets the phone permission and device id, and then drives
 * whatever fragment sits in content_frame. The helpers vista, escribir and texto act inside that
 * current fragment's view, so a test must wait for the right fragment before using them. pulsar
 * clears earlier toasts before each click, so only the toast caused by that click can end the
 * wait.
 */
package futbol.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import futbol.app.bo.Usuario;
import futbol.app.constante.Constantes;
import futbol.app.fragment.FragmentLogin;
import futbol.app.fragment.FragmentNoticias;
import futbol.app.fragment.FragmentPerfil;
import futbol.app.fragment.FragmentRegistro;
import futbol.app.util.UtilPreferencias;
import futbol.app.util.Utils;

public class CuentasTest extends PruebaBase {

	private MainDrawer actividad;

	@Test
	public void registraCierraSesionYVuelveAEntrar() {
		// For this device id the registration form is expected to arrive with the nick already
		// filled in, and the email assertion below checks that prefill too.
		abrir("356938035643801");
		registro("submarino");
		assertEquals("submarino@correo.example", texto(R.id.et_email));

		escribir(R.id.et_nick, "cantera");
		escribir(R.id.et_email, "cantera@correo.example");
		escribir(R.id.et_contrasenia, "cantera123");
		escribir(R.id.et_contrasenia_rep, "cantera123");
		vista(R.id.tv_crear_usuario).performClick();
		esperarHasta(() -> contenido() instanceof FragmentPerfil);
		Usuario usuario = UtilPreferencias.getUsuario(actividad);
		assertEquals("cantera", usuario.getNick());
		// The stored password is the lowercase MD5 hex of the typed text, not the text itself.
		assertEquals(Utils.md5("cantera123"), usuario.getPassword());
		assertEquals("Perfil", texto(R.id.tv_registro));

		// Picking this menu item is expected to drop the stored user and switch the drawer label
		// back to Registro.
		shadowOf(actividad).clickMenuItem(R.id.action_noticias);
		esperarHasta(() -> contenido() instanceof FragmentNoticias);
		assertNull(UtilPreferencias.getUsuario(actividad));
		assertEquals("Registro", texto(R.id.tv_registro));

		entrar("cantera", "cantera123");
		// The wait needs the stored user as well as the fragment, because the fragment switch
		// alone does not prove that the login response was saved.
		esperarHasta(() -> contenido() instanceof FragmentNoticias && UtilPreferencias.getUsuario(actividad) != null);
		assertEquals("Perfil", texto(R.id.tv_registro));
	}

	@Test
	public void registroRechazaCamposVaciosClavesDistintasEmailMaloYNickOcupado() {
		abrir("356938035643802");
		registro("groguet");
		// With only the prefilled values the form is rejected as incomplete. Each later step fixes
		// one field so the next rule is reached: passwords that differ, then a malformed email,
		// then the nick-taken text that arrives as a literal server message rather than a
		// resource.
		pulsar(R.id.tv_crear_usuario, aviso(R.string.registro_formulario));
		escribir(R.id.et_contrasenia, "nueva123");
		escribir(R.id.et_contrasenia_rep, "nueva124");
		pulsar(R.id.tv_crear_usuario, aviso(R.string.registro_pass_diferentes));
		escribir(R.id.et_contrasenia_rep, "nueva123");
		escribir(R.id.et_email, "groguet.correo");
		pulsar(R.id.tv_crear_usuario, aviso(R.string.registro_email_error));
		escribir(R.id.et_email, "otro@correo.example");
		pulsar(R.id.tv_crear_usuario, "El nick groguet ya está en uso");
		assertNull(UtilPreferencias.getUsuario(actividad));
		assertTrue(contenido() instanceof FragmentRegistro);
	}

	@Test
	public void loginRechazaCamposVaciosYClaveIncorrecta() {
		abrir("");
		entrar("", "");
		// Empty nick and password are rejected with the login_datos_error resource, while a wrong
		// password shows the server's own text.
		esperarHasta(() -> aviso(R.string.login_datos_error).equals(ShadowToast.getTextOfLatestToast()));
		escribir(R.id.et_nick, "groguet");
		escribir(R.id.et_contrasenia, "groguet124");
		pulsar(R.id.tv_login, "Usuario o contraseña incorrectos");
		assertNull(UtilPreferencias.getUsuario(actividad));
		assertEquals("Registro", texto(R.id.tv_registro));
	}

	@Test
	public void recordarClaveAvisaSegunElCorreo() {
		abrir("");
		login();
		// An empty address leaves the dialog open. A known address closes it, and an unknown one
		// only shows the error toast.
		assertTrue(recordar("", R.string.login_recuperar_vacio_dialog).isShowing());
		assertFalse(recordar("madrigal@correo.example", R.string.login_recuperar_correcto).isShowing());
		recordar("nadie@correo.example", R.string.login_recuperar_error);
	}

	/**
	 * Opens the reminder dialog, types the address and clears old toasts before sending. It
	 * returns the dialog so the caller can check whether it closed.
	 */
	private Dialog recordar(String correo, int aviso) {
		vista(R.id.tv_recordar_clave).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((TextView) dialogo.findViewById(R.id.et_email)).setText(correo);
		ShadowToast.reset();
		dialogo.findViewById(R.id.tv_enviar).performClick();
		esperarHasta(() -> aviso(aviso).equals(ShadowToast.getTextOfLatestToast()));
		return dialogo;
	}

	@Test
	public void perfilAbreSeccionesYGuardaNickClaveYColor() {
		// A user is stored before the activity is built, so the drawer starts logged in and
		// ll_registro opens FragmentPerfil instead of the login screen.
		Usuario usuario = new Usuario();
		usuario.setId(26);
		usuario.setNick("sinporra");
		usuario.setPassword(Utils.md5("sinporra123"));
		UtilPreferencias.setUsuario(RuntimeEnvironment.getApplication(), usuario);
		abrir("");
		actividad.findViewById(R.id.ll_registro).performClick();
		// The fragment can be attached before its title is set, so the wait also needs non-empty
		// text.
		esperarHasta(() -> contenido() instanceof FragmentPerfil && texto(R.id.tv_titulo).length() > 0);
		assertEquals("Hola sinporra, aquí puedes cambiar tus datos", texto(R.id.tv_titulo));
		// Each pair is a header and the section it expands. The expected VISIBLE, GONE, VISIBLE
		// over three clicks means each click toggles the section, and idling for TIME_ANIM + 50 =
		// 350 ms lets the animation end before visibility is read.
		int[][] secciones = { { R.id.tv_nick, R.id.expandable_nick }, { R.id.tv_clave, R.id.expandable_clave }, { R.id.tv_color, R.id.expandable_colors } };
		for (int[] seccion : secciones) {
			for (int visible : new int[] { View.VISIBLE, View.GONE, View.VISIBLE }) {
				vista(seccion[0]).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constantes.TIME_ANIM + 50));
				assertEquals(visible, vista(seccion[1]).getVisibility());
			}
		}

		pulsar(R.id.tv_guardar_usuario, aviso(R.string.perfil_nick_field_incorrectos_));
		escribir(R.id.et_nick, "conporra");
		pulsar(R.id.tv_guardar_usuario, aviso(R.string.perfil_guardado_correcto));
		assertEquals("conporra", UtilPreferencias.getUsuario(actividad).getNick());
		assertEquals("Hola conporra, aquí puedes cambiar tus datos", texto(R.id.tv_titulo));

		// Empty fields are rejected first. A wrong current password brings the server message, and
		// the correct one, sinporra123, saves the hash of nueva123.
		pulsar(R.id.tv_guardar_contra, aviso(R.string.perfil_clave_field_incorrectos));
		escribir(R.id.et_contra_actual, "otra123");
		escribir(R.id.et_contra_nueva, "nueva123");
		escribir(R.id.et_contra_nueva_rep, "nueva123");
		pulsar(R.id.tv_guardar_contra, "La contraseña actual no es correcta");
		escribir(R.id.et_contra_actual, "sinporra123");
		pulsar(R.id.tv_guardar_contra, aviso(R.string.perfil_guardado_correcto));
		assertEquals(Utils.md5("nueva123"), UtilPreferencias.getUsuario(actividad).getPassword());

		// The colour pager fills in later, so the test waits for its pages. It saves once with no
		// colour chosen and expects a rejection, then picks the first page's colour, which must
		// end up as colour id 1.
		ViewGroup pager = (ViewGroup) vista(R.id.viewpager);
		esperarHasta(() -> pager.getChildCount() > 0);
		ShadowToast.reset();
		vista(R.id.tv_guardar_color).performClick();
		assertTrue(ShadowToast.showedToast(aviso(R.string.perfil_color_field_incorrectos)));
		pager.getChildAt(0).findViewById(R.id.iv_color).performClick();
		pulsar(R.id.tv_guardar_color, aviso(R.string.perfil_guardado_correcto));
		assertEquals(Integer.valueOf(1), UtilPreferencias.getUsuario(actividad).getColor().getId());
		// Saving the colour must leave the password changed in the previous step unchanged.
		assertEquals(Utils.md5("nueva123"), UtilPreferencias.getUsuario(actividad).getPassword());
	}

	private void abrir(String imei) {
		// Permission and device id are set before the activity is built so they are in place when
		// the app starts. Each call replaces actividad with a fresh MainDrawer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		actividad = Robolectric.buildActivity(MainDrawer.class).setup().get();
	}

	private void login() {
		actividad.findViewById(R.id.ll_registro).performClick();
		// The wait also needs a listener on tv_login, because the button can appear before it is
		// wired.
		esperarHasta(() -> contenido() instanceof FragmentLogin && vista(R.id.tv_login).hasOnClickListeners());
	}

	private void registro(String nickPrevio) {
		login();
		vista(R.id.tv_nuevo_usuario).performClick();
		// nickPrevio is the nick that the registration form must show prefilled for the device
		// opened by abrir.
		esperarHasta(() -> contenido() instanceof FragmentRegistro && nickPrevio.equals(texto(R.id.et_nick)));
	}

	private void entrar(String nick, String clave) {
		login();
		escribir(R.id.et_nick, nick);
		escribir(R.id.et_contrasenia, clave);
		// Clicks without waiting, so each caller waits for its own expected outcome.
		vista(R.id.tv_login).performClick();
	}

	private String aviso(int id) {
		return actividad.getString(id);
	}

	private void pulsar(int id, String aviso) {
		ShadowToast.reset();
		vista(id).performClick();
		esperarHasta(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Fragment contenido() {
		// Null until a fragment has been added, which makes vista throw a NullPointerException if
		// it is used too early.
		return actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private View vista(int id) {
		return contenido().getView().findViewById(id);
	}

	private String texto(int id) {
		// tv_registro lives in the drawer, outside the fragment, so it is read from the activity.
		View v = id == R.id.tv_registro ? actividad.findViewById(id) : vista(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private void escribir(int id, String texto) {
		((TextView) vista(id)).setText(texto);
	}
}
