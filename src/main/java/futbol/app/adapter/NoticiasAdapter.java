/*
 * Shows a paged news feed. Each row shows a news item's title, its date split into two text
 * fields, a plain-text summary and an image, plus buttons to open the full item in a fragment,
 * open its link, or share it. Binding the last row starts a WSGet task for the next page. Its
 * response is parsed by loadNoticias, appended to the shared objects list and announced through
 * notifyDataSetChanged, which extends the per-position animation flags. numPage and isPaginating
 * decide which page comes next and throttle repeated requests, and Picasso loads the images over a
 * generic placeholder.
 */
package futbol.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.bo.Noticia;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.fragment.FragmentNoticiaComp;
import futbol.app.fragment.FragmentNoticias;
import futbol.app.util.UtilAnimations;
import futbol.app.util.Utils;
import futbol.app.webservice.WSController;
import futbol.app.widget.EllipsizingTextView;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticiasAdapter extends ArrayAdapter<Noticia> implements Animator.AnimatorListener {
	
	/**
	 * The request URL is built as WS + numPage + WS2, so every page asks for five items of the
	 * configured team.
	 */
	private final String WS = "noticias.php?idEquipo=" + Stylo.ID_EQUIPO + "&numPag=";
	private final String WS2 = "&numElem=5";
	private Fragment fragment;
	private Context context;
	/**
	 * Next page to request; it starts at 1 and is incremented as soon as a request is launched,
	 * whatever the outcome.
	 */
	private int numPage;
	/**
	 * True during the 500 ms window after a page request is launched; while true, reaching the
	 * last row starts nothing.
	 */
	private Boolean isPaginating;
	private int resource;
	/**
	 * Latest page response, written by WSGet.onPostExecute immediately before loadNoticias reads
	 * it.
	 */
	private JSONObject obj;
	/**
	 * The same list handed to ArrayAdapter; loadNoticias appends new items to it.
	 */
	private List<Noticia> objects;
	/**
	 * One slot per item, null until WSImage stores a decoded image at that position; loadNoticias
	 * keeps it the same length as objects.
	 */
	private List<Bitmap> bitmapList;
	private Typeface tf;
	private List<Boolean> listAnimatedItems;

    public NoticiasAdapter(Context context, int resource, List<Noticia> objects, Fragment fragment) {
		super(context, resource, objects);
        this.fragment = fragment;
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		bitmapList = new ArrayList<Bitmap>();
		numPage = 1;
		isPaginating = false;
		listAnimatedItems = new ArrayList<Boolean>();
		// The context must be a MainDrawer, or this cast throws ClassCastException; the click
		// handlers also cast it to FragmentActivity.
		tf = ((MainDrawer)context).getTfAldrichReguar();

		/** INIT LISTAS **/
		for(int i = 0; i < objects.size(); i++){
			listAnimatedItems.add(false);
			bitmapList.add(null);
		}
	}

	@Override
	public int getCount() {
		// The count is read from objects directly, so items appended by loadNoticias are counted
		// immediately.
		return objects.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View item = convertView;
		if (item != null && item.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) item.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = inflater.inflate(resource, parent, false);		
			holder = new ViewHolder();
			holder.tvFecha = (TextView) item.findViewById(R.id.tv_fecha);
			holder.tvFecha2 = (TextView) item.findViewById(R.id.tv_fecha2);
			holder.tvTitulo = (EllipsizingTextView) item.findViewById(R.id.tv_titulo);
			// The typeface is applied once per inflated row, not on every bind.
			holder.tvTitulo.setTypeface(tf);
			holder.tvDesc = (TextView) item.findViewById(R.id.tv_desc);
			holder.ivImg = (ImageView) item.findViewById(R.id.iv_imagen);
			holder.rlView = (RelativeLayout) item.findViewById(R.id.item);
			holder.ivNext = (ImageView) item.findViewById(R.id.iv_next);
			holder.ivTwitter = (ImageView) item.findViewById(R.id.iv_twitter);
			holder.ivFacebook = (ImageView) item.findViewById(R.id.iv_fb);
			holder.ivWeb = (ImageView) item.findViewById(R.id.iv_web);
			
			item.setTag(holder);
		}

		/** RELLENO DE DATOS **/
		final Noticia noticia = objects.get(position);
		String titulo = noticia.getTitulo();
		holder.tvTitulo.setText(titulo);
		holder.tvTitulo.setMaxLines(2);
		holder.tvTitulo.setLineSpacing(Utils.dpInPixel(3, context), 1f);
		// getFechaParsed returns the day and the upper-cased abbreviated month separated by a
		// space. On a parse failure it returns "", which split turns into a single empty field, so
		// the second date view is cleared.
		String[] campos = getFechaParsed(noticia.getFecha()).split(" ");
		holder.tvFecha.setText(campos[0]);
		holder.tvFecha2.setText(campos.length > 1 ? campos[1] : "");
		// "Read more" is removed before HTML conversion, and fromHtml(...).toString() then strips
		// the remaining tags and entities to plain text.
		String text = noticia.getResumen().replace("Read more", "");
		String desc = Html.fromHtml(text).toString();
		holder.tvDesc.setText(desc);

		// Both the arrow and the whole row open the same detail fragment. It is added on top of
		// content_frame rather than replacing the list, and pushed onto the back stack so Back
		// returns to the list. Listeners are reinstalled on each bind, capturing this row's
		// noticia, so a recycled row opens its current item.
		holder.ivNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.support.v4.app.FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
				Fragment fragmentNotComp = new FragmentNoticiaComp().newInstance(noticia);

				fragmentManager.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit,
								R.anim.pop_enter, R.anim.pop_exit)
						.add(R.id.content_frame, fragmentNotComp)
						.addToBackStack(null).commit();
			}
		});

		holder.rlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
				Fragment fragmentNotComp = new FragmentNoticiaComp().newInstance(noticia);

				fragmentManager.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit,
								R.anim.pop_enter, R.anim.pop_exit)
						.add(R.id.content_frame, fragmentNotComp)
						.addToBackStack(null).commit();
			}
		});
		
		// The link button appears only for a non-null URL. The click handler also requires
		// URLUtil.isValidUrl before launching an ACTION_VIEW intent.
		if(noticia.getUrl() != null){
			holder.ivWeb.setVisibility(View.VISIBLE);
			holder.ivWeb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(noticia.getUrl() != null && URLUtil.isValidUrl(noticia.getUrl())){
						Intent i = new Intent(Intent.ACTION_VIEW);
				        i.setData(Uri.parse(noticia.getUrl()));
				        context.startActivity(i);
					}	
				}
			});
		} else {
			holder.ivWeb.setVisibility(View.GONE);
		}

		// Facebook sharing receives the item's URL, while Twitter sharing below receives its
		// title.
		holder.ivFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.shareWithFacebook(context, noticia.getUrl());
			}
		});

		holder.ivTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.shareWithTwitter(context, noticia.getTitulo());
			}
		});

			// The placeholder is set before loading so a recycled row does not keep its previous
			// image while Picasso works. Picasso is skipped for a null or empty image address and
			// falls back to the same placeholder on error.
			holder.ivImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.noticias_imagen_generica));
            try {
                if(noticia.getImagen() != null && !noticia.getImagen().equals("")){
                    Picasso.with(context).load(noticia.getImagen()).fit().centerCrop()
                            .error(R.drawable.noticias_imagen_generica)
                            .into(holder.ivImg);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

		/** EFECTO DE SCROLL INFINITO **/
		if (position == getCount() - 1) {
			if (!isPaginating) {
				isPaginating = true;
				String urlFinal = "http://news-service.example/app/servicios/" + WS + numPage + WS2;
				new WSGet(urlFinal).execute();
				numPage++;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						isPaginating = false;
					}
				}, 500);// 500ms 0.5s
			}
		}

		/** ANIMACION **/
		if (!listAnimatedItems.get(position)) {
			int px = Utils.dpInPixel(55, context);
			UtilAnimations.alphaAndFromBottomToTop(item, px);
			listAnimatedItems.set(position, true);
		}

		return item;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds the flag list by copying the existing flags and appending false for each extra
		// item. For example, 5 flags and 10 items gives 5 new false entries. Rows already shown
		// keep true and do not animate again.
		super.notifyDataSetChanged();

		List<Boolean> listAnimatedItemsAux = new ArrayList<Boolean>();
		listAnimatedItemsAux.addAll(listAnimatedItems);

		int pos = listAnimatedItemsAux.size();
		if (pos < objects.size()) {
			for (int i = pos; i < objects.size(); i++) {
				listAnimatedItemsAux.add(false);
			}
		}
		listAnimatedItems = listAnimatedItemsAux;
	}

	@SuppressLint("DefaultLocale")
	private String getFechaParsed(String fecha) {
		String fechaParsed = "";
		// The Spanish locale governs both parsing and the month abbreviation. The result is
		// upper-cased with the default locale, and the method returns "" when the input does not
		// match the pattern.
		Locale local = new Locale("es", "ES");
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);
		try {
			Date date = sd.parse(fecha);
			SimpleDateFormat sds = new SimpleDateFormat("dd MMM", local);
			fechaParsed = sds.format(date).toUpperCase();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return fechaParsed;
	}

	/**
	 * Reads the "respuesta" array from obj, and each element must provide all six string keys. A
	 * missing key throws JSONException, which stops the loop; notifyDataSetChanged is reached only
	 * when the whole array parses.
	 */
	private void loadNoticias() {
		JSONArray jsonArray;
		try {
			jsonArray = obj.getJSONArray("respuesta");
			if (jsonArray != null) {
				int numOfCells = jsonArray.length();
				for (int i = 0; i < numOfCells; i++) {
					JSONObject jsonRow = jsonArray.getJSONObject(i);

					String titulo = jsonRow.getString("titulo");
					String descripcion = jsonRow.getString("descripcion");
					String fecha = jsonRow.getString("fecha");
					String urlImagen = jsonRow.getString("imagen");
					String url = jsonRow.getString("url");
					String resumen = jsonRow.getString("resumen");

					Noticia res = new Noticia(titulo, descripcion, resumen,	urlImagen, url, fecha);
					objects.add(res);
					// Keeps bitmapList the same length as objects.
					bitmapList.add(null);
				}
				notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches one page with WSController.getWS off the UI thread, then parses it on the UI thread.
	 * When a fragment was given it must be a FragmentNoticias, whose progress bar is shown for the
	 * duration of the request.
	 */
	public class WSGet extends AsyncTask<String, Integer, Void>{

		private String url;
		private WSController ws;
		private ProgressBar pb;
		// Cada pagina guarda su respuesta: otra carga no la pisa
		private JSONObject respuesta;
		
		public WSGet(String url){
			this.url = url;
			ws = new WSController();
			if(fragment != null) {
				pb = ((FragmentNoticias)fragment).getPb();
			}
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			if(pb != null){			
				pb.setVisibility(View.VISIBLE);	
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Noticias");
			respuesta = ws.getWS(context, url);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			// A null response adds no items, but the progress bar is still hidden.
			obj = respuesta;
			if (obj != null) {
				loadNoticias();
			}
			
			if(pb != null){			
				pb.setVisibility(View.GONE);	
			}
		}
	}
	
	/**
	 * Downloads the image of the item at position and decodes it with BitmapFactory into
	 * bitmapList. On the UI thread it then sets the image into the given view with a fade-in
	 * lasting Constantes.TIME_ANIM. The address is read from objects, not from the constructor's
	 * url argument.
	 */
	public class WSImage extends AsyncTask<String, Integer, Void>{
		
		private Bitmap bitmap;
		private ImageView iv;
		private Integer position;
		
		public WSImage(ImageView iv, String url, Integer position){
			this.iv = iv;
			this.position = position;			
		}
		
		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Imagen");
			try {
				URL url = new URL(objects.get(position).getImagen());
				if (url != null) {
				    // The stream is closed in finally even if decoding throws. decodeStream
				    // returns null for undecodable data, and in that case nothing is displayed.
				    InputStream is = url.openConnection().getInputStream();
				    try {
				        bitmap = BitmapFactory.decodeStream(is);
				    } finally {
				        is.close();
				    }
				    bitmapList.set(position, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			if(bitmap != null){
				iv.setImageBitmap(bitmap);
				ObjectAnimator.ofFloat(iv, "alpha", 0f, 1f).setDuration(Constantes.TIME_ANIM).start();
			}
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	/**
	 * Caches one row's child views; getView reads and assigns its fields directly.
	 */
	class ViewHolder {
		private TextView tvFecha;
		private TextView tvFecha2;
		private EllipsizingTextView tvTitulo;
		private TextView tvDesc;
		private ImageView ivImg;
		private ImageView ivNext;
		private ImageView ivFacebook;
		private ImageView ivTwitter;
		private ImageView ivWeb;
		private RelativeLayout rlView;
	}
}
