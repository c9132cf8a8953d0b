/*
 * Binds each match result to a list row, reusing inflated rows through a view holder kept in the
 * row tag. getView picks the row background from three things: row parity, whether either side's
 * id matches Stylo.ID_EQUIPO, and whether the result has a non-empty TV value. It then fills in
 * the team names, the score and a Spanish status label. Crests come from bundled drawables first,
 * then from a saved bitmap through EscudosController, and otherwise from a default crest while
 * EscudosController is asked to fetch the image. A per-position flag list makes the entry
 * animation run only the first time a position is shown.
 */
package futbol.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import futbol.app.R;
import futbol.app.bo.Resultado;
import futbol.app.constante.Stylo;
import futbol.app.controller.EscudosController;
import futbol.app.util.UtilAnimations;
import futbol.app.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JornadaAdapter extends ArrayAdapter<Resultado> {

	private Context context;
	private int mLayoutViewResourceId;
	private List<Resultado> mData;
	/**
	 * One flag per position of mData, sized to the list as it is at construction; getView reads
	 * and sets it directly by position.
	 */
	private List<Boolean> listAnimatedItems;

	public JornadaAdapter(Context context, int layoutViewResourceId,
			List<Resultado> data) {
		super(context, layoutViewResourceId, data);
		mData = data;
		mLayoutViewResourceId = layoutViewResourceId;
		this.context = context;
		listAnimatedItems = new ArrayList<Boolean>();
		// Every row present at construction starts as not yet animated.
		for(int i = 0; i < mData.size(); i++){
			listAnimatedItems.add(false);
		}
	}

	@Override
	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Resultado obj = mData.get(position);
		View item = convertView;
		// A recycled view is reused only when its tag is this adapter's ViewHolder; otherwise a
		// row is inflated, so the findViewById lookups run once per inflated row instead of once
		// per bind.
		if (item != null && item.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) item.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = inflater.inflate(mLayoutViewResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvLocal = (TextView) item.findViewById(R.id.tv_equipo1);		
			holder.tvVisitante = (TextView) item.findViewById(R.id.tv_equipo2);
			holder.tvRes = (TextView) item.findViewById(R.id.tv_resultado);
			holder.tvEstado = (TextView) item.findViewById(R.id.tv_estado);
			holder.ivLocal = (ImageView) item.findViewById(R.id.iv_equipo1);
			holder.ivVisitante = (ImageView) item.findViewById(R.id.iv_equipo2);
			item.setTag(holder);
		}
		
		// When the favourite team plays, even and odd rows get the same drawables. They differ
		// only for other matches: even rows use the grey selector or a flat grey colour, and odd
		// rows use gradient variants. In every case a non-empty TV value selects the selector
		// drawable, and a null or empty one selects the plain background.
		if(position % 2 == 0){
			// Matching here ignores case, while the bolding step below compares ids
			// case-sensitively.
			if (obj.getId1().equalsIgnoreCase(Stylo.ID_EQUIPO.toString())
					|| obj.getId2().equalsIgnoreCase(Stylo.ID_EQUIPO.toString())) {
				if (obj.getTv() != null && !obj.getTv().equals("")) {
					/** FRAGMENT RESULTADOS -- EQUIPO CON PARTIDO **/
					item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_my_team_bg));
				} else {	
					/** FRAGMENT_CLASIFICACION -- EQUIPO **/
					item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_clasi_equipo));
				}
			} else {
				if (obj.getTv() != null && !obj.getTv().equals("")) {
					/** FRAGMENT RESULTADOS -- EQUIPO CON PARTIDO **/
					item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_grey_bg));
				} else {
					/** FRAGMENT RESULTADOS -- POR DEFECTO **/
					item.setBackgroundColor(context.getResources().getColor(R.color.gris_row));
				}
			}
		} else {
			if (obj.getId1().equalsIgnoreCase(Stylo.ID_EQUIPO.toString())
					|| obj.getId2().equalsIgnoreCase(Stylo.ID_EQUIPO.toString())) {
				if (obj.getTv() != null && !obj.getTv().equals("")) {
					/** FRAGMENT RESULTADOS -- EQUIPO CON PARTIDO **/
					item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_my_team_bg));
				} else {
					/** FRAGMENT_CLASIFICACION -- EQUIPO **/
					item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_clasi_equipo));
				}
			} else {
				if (obj.getTv() != null && !obj.getTv().equals("")) {
					/** FRAGMENT RESULTADOS -- EQUIPO CON PARTIDO **/
					item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_grey_gradient_bg));
				} else {
					/** FRAGMENT RESULTADOS -- POR DEFECTO **/
					item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_resultados_bg));
				}
			}
		}
		
		/** RELLENO DE DATOS **/
		String local = obj.getEquipo1();
		String visitante = obj.getEquipo2();
		// Only one side is bolded; if both ids matched, the else-if gives the local name priority.
		// The b tags are rendered by Html.fromHtml, so any markup characters in a team name are
		// interpreted as HTML as well.
		if (obj.getId1().equals(Stylo.ID_EQUIPO.toString())) {
			local = "<b>" + obj.getEquipo1() + "</b>";
		} else if (obj.getId2().equals(Stylo.ID_EQUIPO.toString())) {
			visitante = "<b>" + obj.getEquipo2() + "</b>";
		}
		String estado;
		// Status codes "0" to "4" map to fixed labels, and any other value shows "En juego". A
		// null status throws here because equals is called on it.
		if(obj.getEstado().equals("0")){
			estado = "No comenzado";
		} else if(obj.getEstado().equals("1")){
			estado = "Primera parte";
		} else if(obj.getEstado().equals("2")){
			estado = "Descanso";
		} else if(obj.getEstado().equals("3")){
			estado = "Segunda parte";
		} else if(obj.getEstado().equals("4")){
			estado = "Finalizado";
		} else { //por si las moscas
			estado = "En juego";
		}
		// Upper-casing uses the device's default locale.
		holder.tvEstado.setText(estado.toUpperCase());
		holder.tvLocal.setText(Html.fromHtml(local));
		holder.tvVisitante.setText(Html.fromHtml(visitante));
		// The two goal values are joined with " - ", so 2 and 1 display as "2 - 1".
		holder.tvRes.setText(obj.getResultado1() + " - " + obj.getResultado2());
			
		/** ESCUDOS **/
		try {
			// Crests are loaded only on or after a fixed cutoff date parsed here; before that date
			// the crest views are not touched during the bind.
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
			Date blockDate = sf.parse("11/04/2015");
			Date today = new Date();
			if (!today.before(blockDate)) {
				//ESCUDO 1
				int i = 0;
				try {
					// getIdentifier returns 0 when no drawable named tabla_escudo_<id> exists.
					// getDrawable(0) then throws Resources.NotFoundException, which is what routes
					// control into the fallback in the catch block.
					i = context.getResources().getIdentifier("tabla_escudo_" + obj.getId1(), "drawable", context.getApplicationContext().getPackageName());
					Drawable d = context.getResources().getDrawable(i);
					holder.ivLocal.setImageDrawable(d);
				}catch (Exception e) {
					Log.w("EXCEPTION",	"No se encuentra el drawable en los recursos");
					// Fallback order: a saved PNG loaded by EscudosController.loadBitmap. If that
					// returns null, the default crest tabla_escudo_0 is shown and CallWSImage
					// receives the view, the team id and "tabla/" to fill the view later.
					Bitmap escudo = EscudosController.loadBitmap(context, "tabla_escudo_" + obj.getId1() + ".png");					
					if (escudo == null) {
						holder.ivLocal.setImageDrawable(context.getResources().getDrawable(R.drawable.tabla_escudo_0));
						EscudosController.CallWSImage(context, holder.ivLocal, obj.getId1(), "tabla/");						
					} else {
						holder.ivLocal.setImageBitmap(escudo);
					}
				}
				
				//ESCUDO 2
				try {
					// Same lookup and fallback chain for the visiting side; i is simply reused.
					i = context.getResources().getIdentifier("tabla_escudo_" + obj.getId2(), "drawable", context.getApplicationContext().getPackageName());
					Drawable d = context.getResources().getDrawable(i);
					holder.ivVisitante.setImageDrawable(d);
				} catch (Exception e) {
					Log.w("EXCEPTION",	"No se encuentra el drawable en los recursos");
					Bitmap escudo = EscudosController.loadBitmap(context, "tabla_escudo_" + obj.getId2() + ".png");
					if (escudo == null) {
						holder.ivVisitante.setImageDrawable(context.getResources().getDrawable(R.drawable.tabla_escudo_0));
						EscudosController.CallWSImage(context, holder.ivVisitante, obj.getId2(), "tabla/");						
					} else {
						holder.ivVisitante.setImageBitmap(escudo);
					}
				}
			}
		} catch (Exception e) {
			// A date parse failure or any error escaping the inner handlers is only printed, and
			// the row is returned without further crest changes.
			e.printStackTrace();
		}

		/** ANIMACION **/
		if (!listAnimatedItems.get(position)) {
			int px = Utils.dpInPixel(55, context);
			UtilAnimations.alphaAndFromBottomToTop(item, px);
			listAnimatedItems.set(position, true);
		}
		
		return item;
	}

	/**
	 * Caches one row's child views; getView reads its fields directly.
	 */
	class ViewHolder {
		private TextView tvEstado;
		private TextView tvLocal;
		private TextView tvVisitante;
		private TextView tvRes;
		private ImageView ivLocal;
		private ImageView ivVisitante;
	}
}
