/*
 * Fetches team crest images from a web server, caches them in the app's private storage and fades
 * them into an ImageView. CallWSImage starts a download only on or after a fixed cutoff date.
 * WSImage builds the image name from the folder and id, decodes the PNG off the main thread,
 * passes it to saveFile, and shows it in onPostExecute on the UI thread. loadBitmap reads a cached
 * file back by name, and that name must include the .png extension that saveFile appends.
 */
package futbol.app.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EscudosController {


	//Comprueba la fecha y si corresponde, se descarga la imagen
	@SuppressLint("SimpleDateFormat")
	public static void CallWSImage(Context context, ImageView iv, String id, String folder) {

		try {
			Date fechaBloqueo = new SimpleDateFormat("dd/MM/yyyy").parse("11/04/2015");

			Date hoy = new Date();

			// Downloads from the cutoff onward, including the cutoff instant itself, because
			// before() is false when the two dates are equal.
			if (!hoy.before(fechaBloqueo)) {
				new WSImage(context, iv, id, folder).execute();
			}
		} catch (Exception e) {
			
		}

	}
	
	//Descarga el escudo, lo guarda y lo muestra en la imagen
	public static class WSImage extends AsyncTask<String, Integer, Void> {

		private Bitmap bitmap;

		private String id;

		private ImageView iv;

		private Context context;

		private String folder;

		public WSImage(Context context, ImageView iv, String id, String folder) {
			this.id = id;
			this.iv = iv;
			this.context = context;
			this.folder = folder;
		}

		@Override
		protected Void doInBackground(String... arg0) {

			Log.i("WSGET", "Imagen");

			try {

				String name = "";
				// The folder decides the prefix: folder directo_android/ with id 7 gives
				// directo_escudo_7, and any other folder gives tabla_escudo_7. The same name is
				// used both in the URL and for the cached file.
				if (folder.equals("directo_android/")) {
					name = "directo_escudo_" + id;
				} else {
					name = "tabla_escudo_" + id;
				}
				URL url = new URL("http://www.escudos-server.example/app/imagenes/escudos/" + folder + name
						+ ".png");
				InputStream is = url.openConnection().getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				// Salvo el fichero si la respuesta era una imagen
				if (bitmap != null) {
					EscudosController.saveFile(context, bitmap, name);
				}

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void value) {

			// bitmap stays null when the download or decode failed, and in that case the view is
			// left untouched.
			if (iv != null && bitmap != null) {
				iv.setImageBitmap(bitmap);
				iv.setVisibility(View.VISIBLE);
				// alpha => opacidad
				ObjectAnimator.ofFloat(iv, "alpha", 0f, 1f).setDuration(500)
						.start();
			}
		}

	}
	
	public static void saveFile(Context context, Bitmap b, String picName) {
		try {
			FileOutputStream fos = context.openFileOutput(picName + ".png",
					Context.MODE_PRIVATE);
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			android.util.Log.d("ESCUDO", "file not found");
			e.printStackTrace();
		} catch (IOException e) {
			android.util.Log.d("ESCUDO", "io exception");
			e.printStackTrace();
		}

	}

	public static Bitmap loadBitmap(Context context, String picName) {
		Bitmap b = null;
		// picName is the full stored file name, for example tabla_escudo_7.png; decodeFile returns
		// null if the file is absent.
		File fichero = new File(context.getFilesDir(), picName);
		try {
			b = BitmapFactory.decodeFile(fichero.getAbsolutePath());
		} catch (Exception e) {
			android.util.Log.d("ESCUDO", "file not found");
			e.printStackTrace();
		}

		return b;
	}


}
