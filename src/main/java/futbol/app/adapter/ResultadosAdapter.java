/*
 * Shows match results as list rows with both team names, the score and both crests. Rows are
 * recycled through a ViewHolder kept in the view's tag, and each position slides in once, tracked
 * by a per-position flag list. The name is bolded on the home side when id1 matches
 * Stylo.ID_EQUIPO and on the away side otherwise. Crests come from bundled drawables first, then
 * from a stored file, and finally a placeholder while EscudosController fetches the image.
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

public class ResultadosAdapter extends ArrayAdapter<Resultado> {

	private Context context;
	private List<Resultado> mData;
	private int mLayoutViewResourceId;
	/**
	 * One flag per result, created for the list size at construction; a flag turns true once its
	 * position has played the entry animation.
	 */
	private List<Boolean> listAnimatedItems;

	public ResultadosAdapter(Context context, int layoutViewResourceId, List<Resultado> data) {
		super(context, layoutViewResourceId, data);
		this.mData = data;
		this.mLayoutViewResourceId = layoutViewResourceId;
		this.context = context;
		listAnimatedItems = new ArrayList<Boolean>();
		for(int i=0;i<mData.size();i++){
			listAnimatedItems.add(false);
		}
	}

	@SuppressLint("SimpleDateFormat") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Resultado obj = mData.get(position);
		View item = convertView;
			ViewHolder holder = null;

			// A recycled row is reused only if its tag is this adapter's ViewHolder; otherwise a
			// new row is inflated and its child views are looked up once.
			if(item!=null&&item.getTag() instanceof ViewHolder){
				holder = (ViewHolder) item.getTag();
			}else{
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Retorna el objeto view
				item = inflater.inflate(mLayoutViewResourceId, parent, false);

				// ponemos el patron de ViewHolder para guardar los hijos
				holder = new ViewHolder();

				// enganchamos los hijos al ViewHolder
				holder.tvLocal = (TextView) item.findViewById(R.id.tv_equipo1);
				holder.tvVisitante = (TextView) item.findViewById(R.id.tv_equipo2);
				holder.tvRes = (TextView) item.findViewById(R.id.tv_resultado);
				holder.ivLocal = (ImageView) item.findViewById(R.id.iv_equipo1);
				holder.ivVisitante = (ImageView) item.findViewById(R.id.iv_equipo2);
				
				item.setTag(holder);
			}

			// Even rows get the grey color and odd rows the gradient drawable, e.g. position 0
			// gets gris_row.
			if (position % 2 == 0) {
				item.setBackgroundColor(context.getResources().getColor(R.color.gris_row));
			} else {
				item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_resultados_bg));
			}
			
			String local = obj.getEquipo1();
			String visitante = obj.getEquipo2();
			// Exactly one side is bolded: if id1 equals the team id string, the home name becomes
			// "<b>Name</b>"; otherwise the away name is wrapped, even when neither id matches.
			// Html.fromHtml turns the tag into bold text.
			if(obj.getId1().equals(Stylo.ID_EQUIPO.toString())){
				local ="<b>"+obj.getEquipo1()+"</b>";
			}else{
				visitante ="<b>"+obj.getEquipo2()+"</b>";
			}
			holder.tvLocal.setText(Html.fromHtml(local));
			holder.tvVisitante.setText(Html.fromHtml(visitante));
			// The scores are joined as given, e.g. 2 and 1 give "2 - 1".
			holder.tvRes.setText(obj.getResultado1()+" - "+obj.getResultado2());
			
			Date blockDate;
			Date today;
			try {
				// crests are only shown from this date on
				SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
				blockDate = sf.parse("11/04/2015");
				today = new Date();
				// Before the cutoff both crest views are left untouched, so a recycled row keeps
				// whatever images it already showed.
				if(!today.before(blockDate)){
					
					int i=0;
					try{
						// getIdentifier returns 0 when no drawable named tabla_escudo_<id> is
						// bundled, and getDrawable(0) then throws, which sends control to the
						// fallback.
						i = context.getResources().getIdentifier("tabla_escudo_"+obj.getId1(), "drawable", context.getApplicationContext().getPackageName());
						Drawable d = context.getResources().getDrawable(i);
						holder.ivLocal.setImageDrawable(d);
					}catch (Exception e) {
						Log.w("EXCEPTION", "No se encuentra el drawable en los recursos");
						// Fallback order: a saved "tabla_escudo_<id>.png" bitmap if it loads,
						// otherwise the tabla_escudo_0 placeholder while CallWSImage fetches the
						// crest from the "tabla/" path into the same view.
						Bitmap escudo = EscudosController.loadBitmap(context,"tabla_escudo_"+obj.getId1()+".png");
						if(escudo==null){
							holder.ivLocal.setImageDrawable(context.getResources().getDrawable(R.drawable.tabla_escudo_0));
							EscudosController.CallWSImage(context,holder.ivLocal,obj.getId1(),"tabla/");
						}else{
							holder.ivLocal.setImageBitmap(escudo);
						}
					}
					// The away crest uses the same lookup and fallback as the home crest, keyed by
					// id2.
					try{
						i = context.getResources().getIdentifier("tabla_escudo_"+obj.getId2(), "drawable", context.getApplicationContext().getPackageName());
						Drawable d = context.getResources().getDrawable(i);
						holder.ivVisitante.setImageDrawable(d);
					}catch (Exception e) {
						Log.w("EXCEPTION", "No se encuentra el drawable en los recursos");
						Bitmap escudo = EscudosController.loadBitmap(context,"tabla_escudo_"+obj.getId2()+".png");
						if(escudo==null){
							holder.ivVisitante.setImageDrawable(context.getResources().getDrawable(R.drawable.tabla_escudo_0));
							EscudosController.CallWSImage(context,holder.ivVisitante,obj.getId2(),"tabla/");
						}else{
							holder.ivVisitante.setImageBitmap(escudo);
						}
					}
				}
			} catch (Exception e) {
				// Reached when the cutoff date fails to parse; names and score are already set by
				// then, only the crests are skipped.
				e.printStackTrace();
			}
			
			// The slide-up and fade run only the first time a position is shown; the 55 dp offset
			// is converted to pixels for the device density.
			if(!listAnimatedItems.get(position)){
				int px = Utils.dpInPixel(55, context);
				UtilAnimations.alphaAndFromBottomToTop(item, px);
				listAnimatedItems.set(position,true);
			}
		return item;
	}

	class ViewHolder {
		private ImageView ivLocal;
		private ImageView ivVisitante;
		private TextView tvRes;
		private TextView tvLocal;
		private TextView tvVisitante;
	}


}
