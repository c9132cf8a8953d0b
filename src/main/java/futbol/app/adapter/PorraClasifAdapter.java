/*
 * Binds ranking entries to rows showing the nick, the position with "º", the points with "pt", and
 * two alternating gradient backgrounds. When the row at a fixed distance before the end is bound,
 * it asks FragmentPorra to fetch the page reported by getNumPag. The delay flag throttles these
 * requests and is reset after Constantes.TIME_DELAY. setData swaps the list that getCount and
 * getView read.
 */
package futbol.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import futbol.app.R;
import futbol.app.bo.Posicion;
import futbol.app.constante.Constantes;
import futbol.app.fragment.FragmentPorra;

import java.util.List;

public class PorraClasifAdapter extends ArrayAdapter<Posicion>{

	private Context context;
	private List<Posicion> data;
	private Integer idRow;
	/**
	 * True while a fetch request is throttled; it blocks further calls until the timer clears it.
	 */
	private Boolean delay;
	private FragmentPorra fragment;
	
	public PorraClasifAdapter(Context context, int resource, List<Posicion> objects, FragmentPorra fragment) {
		super(context, resource, objects);
		this.context = context;
		data = objects;
		idRow = resource;
		this.fragment = fragment;
		delay = false;
	}

	@Override
	public int getCount(){
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;	
		View item = convertView;
		if (item != null && item.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) item.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = inflater.inflate(idRow, parent, false);
			holder = new ViewHolder();
			holder.tvNick = (TextView) item.findViewById(R.id.tv_nick);
			holder.tvPosicion = (TextView) item.findViewById(R.id.tv_posicion);
			holder.tvPuntos = (TextView) item.findViewById(R.id.tv_puntos);
			holder.ivIcono = (ImageView) item.findViewById(R.id.iv_icono);
			holder.llContainer = (LinearLayout) item.findViewById(R.id.ll_container);
			item.setTag(holder);
		}
		
		/** RELLENA LAS VISTAS **/
		final Posicion posicion = data.get(position);
		// A null entry or a null field leaves that view's text from whatever row the recycled view
		// last showed.
		if (posicion != null) {
			if (posicion.getNick() != null) {
				// The nick is rendered as HTML, so any markup in it is interpreted.
				holder.tvNick.setText(Html.fromHtml(posicion.getNick()));
			}
			
			if (posicion.getPosicion() != null) {
				holder.tvPosicion.setText(posicion.getPosicion() + "º");
			}
			if (posicion.getPuntos() != null) {
				holder.tvPuntos.setText(posicion.getPuntos() + "pt");
			}			
			// The icon is hidden on every row.
			holder.ivIcono.setVisibility(View.GONE);

			if (position % 2 == 0) {
				holder.llContainer.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.gradient_porra_clasif));
			} else {
				holder.llContainer.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.gradient_porra_clasif_dos));
			}
		}
		
		/** EFECTO DE SCROLL INFINITO **/
		if (position == (getCount() - 1) - (FragmentPorra.NUM_ELEM / 2)) {
			if (!delay) {
				delay = true;
				fragment.callWSClasif(fragment.getNumPag());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						delay = false;
					}
				}, Constantes.TIME_DELAY);
			}
		}
		
		return item;
	}

	class ViewHolder {
		private TextView tvNick;
		private TextView tvPosicion;
		private TextView tvPuntos;
		private ImageView ivIcono;
		private LinearLayout llContainer;
	}
	
	/**
	 * Returns the list that getCount and getView read.
	 */
	public List<Posicion> getData(){
		return data;
	}
	
	/**
	 * Replaces only this adapter's own reference; the ArrayAdapter superclass keeps the list
	 * passed to the constructor.
	 */
	public void setData(List<Posicion> data){
		this.data = data;
	}
}
