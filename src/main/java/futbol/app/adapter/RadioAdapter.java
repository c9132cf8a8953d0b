/*
 * Lists radio stations in a ListView, with one blank row after the stations, and tracks which row
 * is the station that is playing. getView builds each row fresh, paints it with alternating
 * backgrounds, loads its logo through Picasso and highlights the row whose name matches the radio
 * saved in preferences. The selected position and its View are shared by getView, the click
 * listener and the public accessors, so the hosting FragmentRadio can read or reset the selection.
 * Clicking a row hands its stream URL to the fragment and asks it to play. WSImage is a separate
 * background task that downloads one image into an ImageView.
 */
package futbol.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.bo.Radio;
import futbol.app.fragment.FragmentRadio;
import futbol.app.util.UtilPreferencias;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class RadioAdapter extends ArrayAdapter<Radio> {

	private Context context;
	private List<Radio> mData;
	private int mLayoutViewResourceId;
	private FragmentRadio fragment;
	
	/**
	 * The highlighted row's View and position; the position is kept so that the old row's parity
	 * can restore its normal background when another row takes the highlight.
	 */
	private View rowSeleccionada;
	private Integer posSeleccionada;

	public RadioAdapter(Context context, int layoutViewResourceId,
			List<Radio> data, FragmentRadio fragment) {
		super(context, layoutViewResourceId, data);
		this.mData = data;
		this.mLayoutViewResourceId = layoutViewResourceId;
		this.context = context;
		this.fragment = fragment;
	}

	// one extra empty row after the radios
	@Override
	public int getCount() {
		// Position mData.size() is the extra row: getView gives it no name, logo or click
		// listener, only a background and the fade-in.
		return mData.size()+1;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row, and the holder set on it is
		// never read back.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Retorna el objeto view
		final View item = inflater.inflate(mLayoutViewResourceId, parent, false);

		// ponemos el patron de ViewHolder para guardar los hijos
		final ViewHolder holder = new ViewHolder();

		// enganchamos los hijos al ViewHolder
		holder.tvNombre = (TextView) item.findViewById(R.id.tv_nombre);
		item.setTag(holder);
		
		// Even positions get the plain selector and odd ones the gradient, e.g. position 3 gets
		// the gradient; the same parity rule restores a row when it loses the highlight.
		if (position % 2 == 0) {
			item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_grey_radio));
		} else {
			item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_grey_gradient_radio));
		}

		final ImageView ivImagen = (ImageView) item.findViewById(R.id.iv_imagen);
		
		if(mData.size()!=position){
			final Radio obj = mData.get(position);

			Radio radioInPref = UtilPreferencias.getRadioActualInPref(context);
			if(radioInPref!=null){
				// la fila medida por la lista (sin padre) no sustituye a la fila que se ve
				if(radioInPref.getNombre().equals(obj.getNombre()) && (rowSeleccionada == null || rowSeleccionada.getParent() == null)){
					// Before the highlight moves, the previously selected row gets its playing
					// indicator hidden and its parity background back.
					if(posSeleccionada!=null && rowSeleccionada!=null){
						rowSeleccionada.findViewById(R.id.iv_sonando).setVisibility(View.INVISIBLE);
						if (posSeleccionada % 2 == 0) {
							rowSeleccionada.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_grey_radio));
						} else {
							rowSeleccionada.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_grey_gradient_radio));
						}
					}
					item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_clasi_equipo));
					posSeleccionada=position;
					rowSeleccionada=item;
					rowSeleccionada.findViewById(R.id.iv_sonando).setVisibility(View.VISIBLE);
				}
			}

			if (obj != null) {
				if (obj.getNombre() != null)
					holder.tvNombre.setText(obj.getNombre());
				// A null or empty logo URL hides the image view instead of starting a load.
				if (obj.getUrlImagen()!=null && !obj.getUrlImagen().equals("")){
					try{
						Picasso.with(context).load(obj.getUrlImagen()).fit().centerCrop().into(ivImagen);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					ivImagen.setVisibility(View.INVISIBLE);
				}
			}
			// Clicks do nothing while fragment.disableOnItemClick() returns true; otherwise the
			// context must be a MainDrawer for the cast to succeed.
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(!fragment.disableOnItemClick()){
						((MainDrawer)context).hiddeRadioContainer();
						fragment.setUrl(obj.getUrl());
						if(posSeleccionada!=null && rowSeleccionada!=null){
							rowSeleccionada.findViewById(R.id.iv_sonando).setVisibility(View.INVISIBLE);
							if (posSeleccionada % 2 == 0) {
								rowSeleccionada.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_grey_radio));
							} else {
								rowSeleccionada.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_grey_gradient_radio));
							}
						}
						item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_clasi_equipo));
						posSeleccionada=position;
						rowSeleccionada=item;
						
						// forcePlay runs after setUrl, so the fragment already holds the clicked
						// station's URL when playback is forced.
						fragment.forcePlay();
					}
				}
			});
		}
		// Every returned row, the extra one included, fades from transparent to opaque over 500 ms
		// each time it is built.
		ObjectAnimator cellAnimator = ObjectAnimator.ofFloat(item, "alpha", 0f, 1f);
		cellAnimator.setDuration(500);
		cellAnimator.start();
		return item;
	}

	public void setRowActive(){
		
	}
	
	class ViewHolder {
		private TextView tvNombre;
	}

	public Integer getPosSeleccionada() {
		return posSeleccionada;
	}

	public View getRowSeleccionada() {
		return rowSeleccionada;
	}

	public void setPosSeleccionada(Integer posSeleccionada) {
		this.posSeleccionada = posSeleccionada;
	}

	public void setRowSeleccionada(View rowSeleccionada) {
		this.rowSeleccionada = rowSeleccionada;
	}

	/**
	 * Downloads a bitmap from urlImagen off the main thread, then sets it on the ImageView and
	 * fades it in over 500 ms.
	 */
	public class WSImage extends AsyncTask<String, Integer, Void> {
		private String urlImagen;
		private ImageView iv;
		private Bitmap bitmap;

		public WSImage(ImageView iv, String url, Integer position) {
			this.urlImagen = url;
			this.iv = iv;
		}

		protected Void doInBackground(String... paths) {
			Log.i("WSGET", "Imagen");
			URL url = null;
			try {
				url = new URL(urlImagen);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			InputStream is;
			// If the URL was malformed, url is still null, and the resulting exception is
			// swallowed here like any network or decode error; bitmap then stays null and
			// onPostExecute sets an empty image.
			try {
				is = url.openConnection().getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(Void feed) {
			if (iv != null) {
				iv.setImageBitmap(bitmap);
				iv.setVisibility(View.VISIBLE);

				ObjectAnimator cellAnimator = ObjectAnimator.ofFloat(iv,
						"alpha", 0f, 1f);
				cellAnimator.setDuration(500);
				cellAnimator.start();
			}
		}
	}

}
