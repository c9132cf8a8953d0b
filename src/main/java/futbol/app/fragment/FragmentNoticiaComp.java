/*
 * Shows one news item passed in as a serialized Noticia. It renders the date as day and month
 * labels, the title, the description reflowed into HTML paragraphs and a header image loaded with
 * Picasso, plus buttons to share or open the item's link. newInstance stores the item in the
 * arguments bundle, onCreate reads it back, and onCreateView builds or reuses a ViewHolder before
 * calling loadView. WSImage is an AsyncTask that downloads obj's image into the shared imagen
 * field and shows it in a given ImageView.
 */
package futbol.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import futbol.app.R;
import futbol.app.application.AnalyticsApp;
import futbol.app.base.FragmentBase;
import futbol.app.bo.Noticia;
import futbol.app.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FragmentNoticiaComp extends FragmentBase {

	private FragmentActivity activity;
	private View view = null;
	private Noticia obj;
	/**
	 * Built once per inflated layout and stored as the view's tag, so loadView binds without
	 * repeating findViewById.
	 */
	private ViewHolder holder;
	
	private Bitmap imagen;
	
	class ViewHolder {
		private TextView tvFecha;
		private TextView tvFecha2;
		private TextView tvTitulo;
		private TextView tvDesc;
		private ImageView ivImagen;
		private ImageView ivTwitter;
		private ImageView ivFb;
		private ImageView ivWeb;
	}
	
	/**
	 * The item must be Serializable to go into the bundle; the framework keeps arguments across
	 * fragment recreation.
	 */
	public FragmentNoticiaComp newInstance(Noticia not) {
		FragmentNoticiaComp f = new FragmentNoticiaComp();
		Bundle args = new Bundle();
	    args.putSerializable("obj", not);
	    f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read in every onCreate, so the item is restored after recreation too.
		obj = (Noticia)getArguments().getSerializable("obj");
		
        Tracker t = ((AnalyticsApp)getFragmentActivity().getApplication()).getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("Noticia Completa");
        t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		holder = null;
		// Reuse the holder when the container already carries one
        view = container;
        if (view != null && view.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) view.getTag();
        } else {
			// Inflated without attaching, as fragments require; all eight views are looked up once
			// and kept in the holder.
			view = inflater.inflate(R.layout.fragment_not_completa, container, false);
			holder = new ViewHolder();
			holder.tvFecha = (TextView) view.findViewById(R.id.tv_fecha);
			holder.tvFecha2 = (TextView) view.findViewById(R.id.tv_fecha2);
			holder.tvTitulo = (TextView) view.findViewById(R.id.tv_titulo);
			holder.tvDesc = (TextView) view.findViewById(R.id.tv_desc);
			holder.ivImagen = (ImageView) view.findViewById(R.id.iv_imagen);
			holder.ivTwitter = (ImageView) view.findViewById(R.id.iv_twitter);
			holder.ivFb = (ImageView) view.findViewById(R.id.iv_fb);
			holder.ivWeb = (ImageView) view.findViewById(R.id.iv_web);
		
			view.setTag(holder);
        }
		
		loadView(obj);

		return view;
	}
	
	public void loadView(Noticia obj) {
		if (obj != null) {
		this.obj = obj;
		// getFechaParsed turns the yyyy-MM-dd HH:mm:ss value into "dd MMM" upper-cased, so
		// splitting on the space gives the day number and the Spanish month abbreviation.
		String [] campos = getFechaParsed(obj.getFecha()).split(" ");
		holder.tvFecha.setText(campos[0]);
		holder.tvFecha2.setText(campos[1]);
		
		// Removes every "Read more", keeps only the text before the first "Información de Autor",
		// then splits the rest into lines.
		String[] textAray = obj.getDescripcion().replace("Read more", "").split("Informaci\u00f3n de Autor")[0].split("\n");
		String textFormated = "";
		// Joins lines with a blank-line break between them and none after the last: "a\nb\nc"
		// becomes "a<br/><br/>b<br/><br/>c".
		for(int i = 0; i < textAray.length; i++) {
			if (textAray.length > (i+1)) {
				textFormated += textAray[i] + "<br/><br/>";
			} else {
				textFormated += textAray[i];
			}
		}
		
		
		// A fixed source credit follows the text.
		holder.tvDesc.setText(Html.fromHtml(textFormated + " - Fuente: Goal"));

		String titulo = obj.getTitulo();
		holder.tvTitulo.setText(titulo);
		
		holder.ivTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.shareWithTwitter(getFragmentActivity(), obj.getUrl());
			}
		});
		
		// Without a URL the web button is hidden, while the share buttons stay bound and pass the
		// null URL to Utils.
		if (obj.getUrl() != null) {
			holder.ivWeb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(obj.getUrl()));
					startActivity(i);
				}
			});
		} else {
			holder.ivWeb.setVisibility(View.GONE);
		}
		
		holder.ivFb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.shareWithFacebook(getFragmentActivity(), obj.getUrl());
			}
		});
		
		// The placeholder is set first so a reused holder never shows the previous item's picture.
		// Picasso's error image is the same placeholder.
		holder.ivImagen.setImageDrawable(getFragmentActivity().getResources().getDrawable(R.drawable.noticias_imagen_generica));
		if (obj.getImagen() != null && !obj.getImagen().equals("")) {
			// Posting runs the load after the current layout pass; fit() sizes the bitmap to the
			// ImageView's measured bounds.
			holder.ivImagen.post(new Runnable() {
	            @Override
	            public void run() {
					Picasso.with(getFragmentActivity()).load(obj.getImagen()).fit().centerCrop().error(R.drawable.noticias_imagen_generica).into(holder.ivImagen);
	            }
	        });	
		}
		}
	}

	@SuppressLint("DefaultLocale")
	private String getFechaParsed(String fecha) {
		String fechaParsed = "";
		Locale local = new Locale("es", "ES");
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);
		Date date;
		try {
			date = sd.parse(fecha);
			SimpleDateFormat sds = new SimpleDateFormat("dd MMM", local);
			fechaParsed = sds.format(date).toUpperCase();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		
		return fechaParsed;
	}
	
	/**
	 * Same caching rule as the other fragments: the first non-null activity is kept and returned
	 * from then on.
	 */
	public FragmentActivity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
		}
		return activity;
	}
	
	/**
	 * Hides the target ImageView while the download runs, then shows it and sets the bitmap if one
	 * was decoded.
	 */
	public class WSImage extends AsyncTask<String, Integer, Void> {

		private ImageView iv;
		private ProgressBar pb;
		
		public WSImage(ImageView iv, String url) {
			this.iv = iv;
		}

		@Override
		protected void onPreExecute() {
			pb = (ProgressBar)view.findViewById(R.id.pb);
			iv.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Imagen");
			URL url = null;
			try {
				// A malformed URL leaves url null; openConnection below then throws, the broad
				// catch absorbs it, and imagen keeps its previous value.
				url = new URL(obj.getImagen());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				imagen = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// When imagen is null, the view is shown again with whatever drawable it already had.
			pb.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			if (imagen != null) {
				iv.setImageBitmap(imagen);
			}
		}
	}
}
