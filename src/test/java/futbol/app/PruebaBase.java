package futbol.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.nineoldandroids.animation.ValueAnimator;
import com.parse.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import futbol.app.util.UtilPreferencias;
import futbol.backend.ServidorBackend;

/**
 * Base de las pruebas: arranca el backend de pruebas en un puerto libre y apunta a él
 * el proxy HTTP de la JVM, de modo que las URL de la app llegan a este servidor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	/**
	 * A new backend is started for every test. Tests may stop it mid-test or replace it with
	 * another one.
	 */
	protected ServidorBackend servidor;

	@Before
	public void arrancarBackend() {
		// Como en un dispositivo, un fichero que no existe no da bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Con animaciones pendientes de pruebas anteriores (mismo hilo) las nuevas no avanzan
		ValueAnimator.clearAllAnimations();
		servidor = ServidorBackend.arrancar(0);
		// The proxy is set after arrancar(0), because only then is the free port known.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servidor.getPuerto()));
	}

	@After
	public void pararBackend() throws Exception {
		servidor.parar();
		// Cada prueba crea su Application, que vuelve a llamar a Parse.initialize: se olvida el estado estático de Parse
		Field cola = Parse.class.getDeclaredField("eventuallyQueue");
		cola.setAccessible(true);
		cola.set(null, null);
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/** Deja correr el hilo principal (su reloj avanza) y las tareas en segundo plano hasta que se cumple la condición. */
	protected void esperarHasta(BooleanSupplier condicion) {
		// The limit is 30 s of real time. Each round advances the main looper clock by 50 ms and
		// sleeps 20 ms, so background threads and the backend can progress.
		long fin = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked only after a 50 ms step, so esperarHasta(() -> true) is
			// used elsewhere to run exactly one step.
			if (condicion.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fin) {
				fail("La condición no se cumplió a tiempo");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without failing the test.
				return;
			}
		}
	}

	/** Inicia sesión desde la pantalla de login del menú lateral, como un usuario. */
	protected void iniciarSesion(MainDrawer actividad, String nick, String clave) {
		actividad.findViewById(R.id.ll_registro).performClick();
		// The login form is ready once its button has a listener.
		esperarHasta(() -> actividad.findViewById(R.id.tv_login) != null && actividad.findViewById(R.id.tv_login).hasOnClickListeners());
		((EditText) actividad.findViewById(R.id.et_nick)).setText(nick);
		((EditText) actividad.findViewById(R.id.et_contrasenia)).setText(clave);
		actividad.findViewById(R.id.tv_login).performClick();
		// Login counts as finished when the user has been saved in preferences.
		esperarHasta(() -> UtilPreferencias.getUsuario(actividad) != null);
	}

	/** Espera a que acaben las tareas en segundo plano ya lanzadas, sin dejar correr el hilo principal. */
	protected void esperarSegundoPlano() {
		CountDownLatch hecho = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in order, so the latch drops only after the tasks queued
		// before it have finished. Tasks on other executors are not awaited.
		AsyncTask.SERIAL_EXECUTOR.execute(hecho::countDown);
		try {
			assertTrue(hecho.await(30, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Lleva la lista a una fila y espera a que termine la carga que eso lance. */
	protected void irA(ListView lista, int posicion) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		lista.setSelection(posicion);
		esperarHasta(() -> lista.getFirstVisiblePosition() <= posicion && lista.getLastVisiblePosition() >= posicion);
		esperarSegundoPlano();
		// One more main-looper step delivers on the main thread the result of the load just
		// awaited.
		esperarHasta(() -> true);
	}

	/** Arrastra hacia abajo el contenido de un PullToRefreshLayout, como un dedo. */
	protected void tirarHaciaAbajo(View ptr) {
		long t = SystemClock.uptimeMillis();
		// Press at y=10, move to y=300, release: a 290 px drag downwards, with events 10 ms apart.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
	}
}
