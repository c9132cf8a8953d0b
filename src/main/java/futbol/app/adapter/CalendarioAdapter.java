/*
 * Fills each row of a match list with the two team names, either a score or a date and day label,
 * the two team crests, and a one-time entry animation. getView reuses the child views cached in a
 * ViewHolder on recycled rows, and resets their visibility before filling them in. Crests are
 * looked up first among the app's drawables, then as a stored PNG, and otherwise fetched through
 * EscudosController. A per-position flag list makes sure each row plays its animation at most
 * once.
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
import android.widget.LinearLayout;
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

public class CalendarioAdapter extends ArrayAdapter<Resultado>{
	private Context context;
	private List<Resultado> mData;
	private int mLayoutViewResourceId;
	/**
	 * Holds one flag per item present at construction, and getView indexes it by position. True
	 * means that row has already played its entry animation.
	 */
	private List<Boolean> listAnimatedItems;
	
	public CalendarioAdapter(Context context, int layoutViewResourceId, List<Resultado> data) {
		super(context, layoutViewResourceId, data);
		
		this.mData = data;
		this.mLayoutViewResourceId = layoutViewResourceId;
		this.context = context;
		
		//Animations
		listAnimatedItems = new ArrayList<Boolean>();
		for (int count = 0; count < mData.size(); count++) {
			listAnimatedItems.add(false);
		}
	}

	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
	    ViewHolder holder = null;
	    
	    final Resultado obj =  mData.get(position);
	    
        // A recycled row already carries its ViewHolder in the tag, so the child lookups are only
        // done when a row is first inflated.
        if(item != null && item.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)item.getTag();
        } else {
	        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        item = inflater.inflate(mLayoutViewResourceId, parent, false);
	        
	        holder = new ViewHolder();
	        holder.tvLocal = (TextView)item.findViewById(R.id.tv_equipo1);
			holder.tvVisitante = (TextView)item.findViewById(R.id.tv_equipo2);
			holder.tvRes = (TextView)item.findViewById(R.id.tv_resultado);
			holder.tvRes2 = (TextView)item.findViewById(R.id.tv_resultado_dos);
			holder.tvEstado = (TextView)item.findViewById(R.id.tv_estado);
			holder.ivLocal = (ImageView)item.findViewById(R.id.iv_equipo1);
			holder.ivVisitante = (ImageView)item.findViewById(R.id.iv_equipo2);
			holder.tvJornada = (TextView)item.findViewById(R.id.tv_jornada);
			holder.llResContainer = (LinearLayout)item.findViewById(R.id.ll_res_container);
	        item.setTag(holder);
        }
		
        // Both branches set a background because a recycled row keeps the one from its previous
        // position. Even positions get a flat colour and odd positions get the gradient.
        if (position % 2 == 0) {
        	item.setBackgroundColor(context.getResources().getColor(R.color.gris_row));
		}else{
        	item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_resultados_bg));
		}
		
		String local = obj.getEquipo1();
		String visitante = obj.getEquipo2();
		// Only one name is bolded, and the home side is checked first. The bold tag takes effect
		// because the names go through Html.fromHtml further down.
		if (obj.getId1().equals(Stylo.ID_EQUIPO.toString())) {
			local= "<b>" + obj.getEquipo1() + "</b>";
		} else if (obj.getId2().equals(Stylo.ID_EQUIPO.toString())) {
			visitante = "<b>" + obj.getEquipo2() + "</b>";
		}
		holder.tvJornada.setText(obj.getJornada().toUpperCase());
		// Resets every visibility a recycled row may have changed, before the branches below
		// choose what to show.
		holder.llResContainer.setVisibility(View.GONE);
		holder.tvRes.setVisibility(View.VISIBLE);
		holder.tvEstado.setVisibility(View.VISIBLE);
		if (obj.getResultado1() != null && !obj.getResultado1().equals("Sin confirmar")) {
			String resFecha = obj.getResultado1();
			String separator = "";
			// If resultado1 parses as an integer, it is a score. For example "2" with resultado2
			// "1" ends up in tvRes2 as "2 - 1", with the score container shown and tvRes and
			// tvEstado hidden.
			try {
				Integer.valueOf(resFecha);
				separator=" - ";
				holder.llResContainer.setVisibility(View.VISIBLE);
				holder.tvRes.setVisibility(View.GONE);
				holder.tvEstado.setVisibility(View.GONE);
			} catch (Exception e) {
				resFecha=resFecha.replace(" ", " ");
			}
			
			if (obj.getResultado2() != null && !obj.getResultado2().equals("")) {
				resFecha += separator+ obj.getResultado2();
				
			} 
			
			// For a non-numeric resultado1, resultado2 is appended with no separator and the text
			// is shown in tvRes. tvEstado then gets a day number plus the sixth token of fecha,
			// upper-cased.
			if (!separator.equals(" - ")) {
				holder.tvRes.setText(Html.fromHtml(resFecha));
				if (obj.getFecha() != null && !obj.getFecha().equals("")) {
					try {
						String[] fecha = obj.getFecha().split(" ");
						String fechaFormated = null;
						// The day label picks which space-separated token of fecha supplies the
						// day. "Sab" uses token 1 and "Dom" uses token 4. "Vie" parses tokens 1
						// and 5 and moves back one day (86400000 ms). "Lun" parses tokens 4 and 5
						// and moves forward one day. Any other label leaves fechaFormated null, so
						// tvEstado is hidden.
						if (obj.getResultado1().equals("Sab")) {
							fechaFormated = fecha[1] + " ";
						} else if (obj.getResultado1().equals("Dom")) {
							fechaFormated = fecha[4] + " ";
						} else {
							try {
								SimpleDateFormat sf = new SimpleDateFormat("dd MMMM");
								SimpleDateFormat sf2 = new SimpleDateFormat("dd");
								if (obj.getResultado1().equals("Vie")) {
									String diaMes = fecha[1]+ " " + fecha[5] ;
									Date date = sf.parse(diaMes);
									date.setTime(date.getTime()-86400000 );
									fechaFormated = sf2.format(date)+ " ";
								} else if (obj.getResultado1().equals("Lun")) {
									String diaMes = fecha[4]+ " " + fecha[5] ;
									Date date = sf.parse(diaMes);
									date.setTime(date.getTime()+86400000 );
									fechaFormated = sf2.format(date)+ " ";
								} 
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
						String mesFormated = fecha[5].toUpperCase();

						if (fechaFormated != null && mesFormated != null) {
							holder.tvEstado.setVisibility(View.VISIBLE);
							holder.tvEstado.setText(fechaFormated + mesFormated);
						} else {
							holder.tvEstado.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					holder.tvEstado.setVisibility(View.GONE);
				}
			} else {
				holder.tvRes2.setText(resFecha);
			}
		} else {
			// This is the case with no result, or "Sin confirmar". The first five tokens of fecha
			// go to tvRes and the sixth, upper-cased, to tvEstado. A null fecha or fewer than six
			// tokens throws, and then resultado1 is shown and tvEstado is hidden.
			try {
				String[] fecha = obj.getFecha().split(" ");
				String fechaFormated = fecha[0] + " " + fecha[1] + " " + fecha[2] + " " + fecha[3]+ " " + fecha[4];
				String mesFormated = fecha[5].toUpperCase();

				if (fechaFormated != null && mesFormated != null) {
					holder.tvEstado.setText(mesFormated);
					holder.tvRes.setText(fechaFormated);
				} else {
					holder.tvRes.setText(obj.getFecha());
					holder.tvEstado.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.tvRes.setText(obj.getResultado1());
				holder.tvEstado.setVisibility(View.GONE);
			}
		} 

		holder.tvLocal.setText(Html.fromHtml(local));
		holder.tvVisitante.setText(Html.fromHtml(visitante));
		
		// Crests are only set once today is on or after a fixed cutoff date. Before that, the
		// image views keep whatever the recycled row held.
		try {
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
			Date blockDate = sf.parse("11/04/2015");
			Date today = new Date();
			if(!today.before(blockDate)){
				int i = 0;
				Drawable d;
				
				try {
					// getIdentifier returns 0 when no such drawable exists, and getDrawable(0)
					// then throws. The catch falls back to a stored PNG. If there is none, it
					// shows the tabla_escudo_0 placeholder and starts a download into the same
					// ImageView.
					i = context.getResources().getIdentifier("tabla_escudo_" + obj.getId1(), "drawable", context.getApplicationContext().getPackageName());
					d = context.getResources().getDrawable(i);
					holder.ivLocal.setImageDrawable(d);
				} catch (Exception e1) {
					Log.w("EXCEPTION", "No se encuentra el drawable en los recursos");
					Bitmap escudo = EscudosController.loadBitmap(context, "tabla_escudo_" + obj.getId1()+ ".png");
					if (escudo == null) {
						holder.ivLocal.setImageDrawable(context.getResources().getDrawable(R.drawable.tabla_escudo_0));
						EscudosController.CallWSImage(context, holder.ivLocal, obj.getId1(), "tabla/");
					} else {
						holder.ivLocal.setImageBitmap(escudo);
					}
				}
				
				try {
					i = context.getResources().getIdentifier("tabla_escudo_" + obj.getId2(), "drawable", context.getApplicationContext().getPackageName());
					d = context.getResources().getDrawable(i);
					holder.ivVisitante.setImageDrawable(d);
				} catch (Exception e1) {
					Log.w("EXCEPTION", "No se encuentra el drawable en los recursos");
					Bitmap escudo = EscudosController.loadBitmap(context, "tabla_escudo_" + obj.getId2()+ ".png");
					if (escudo == null) {
						holder.ivVisitante.setImageDrawable(context.getResources().getDrawable(R.drawable.tabla_escudo_0));
						EscudosController.CallWSImage(context, holder.ivVisitante, obj.getId2(), "tabla/");
					} else {
						holder.ivVisitante.setImageBitmap(escudo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The flag is set after the first animation, so scrolling back to a row does not replay
		// it. The 55 dp offset is converted to pixels for the current screen density.
		if (listAnimatedItems.get(position) == false) {
			int px = Utils.dpInPixel(55, context);

			UtilAnimations.alphaAndFromBottomToTop(item, px);
			listAnimatedItems.set(position, true);
		}

		return item;
	}
	
	/**
	 * Caches the child views of one inflated row, and is stored as that row's tag.
	 */
	class ViewHolder {
		private TextView tvLocal;
		private TextView tvVisitante;
		private TextView tvRes;
		private TextView tvRes2;
		private TextView tvEstado;
		private ImageView ivLocal;
		private ImageView ivVisitante;
		private TextView tvJornada;
		private LinearLayout llResContainer;
	
	}

}
