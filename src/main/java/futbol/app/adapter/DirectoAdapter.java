/*
 * Fills a list with a match's live commentary, one row per Minuto showing its minute, text and,
 * for some event types, an icon. When the list is null or empty, getCount still reports one row
 * and getView draws a placeholder instead. The placeholder shows a days, hours and minutes
 * countdown to fechaPartido and a tap target that adds the match to the calendar through
 * UtilAgenda, using team names read from the owning FragmentDirecto. It hides that area when no
 * date is set or the time has passed.
 */
package futbol.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import futbol.app.R;
import futbol.app.bo.Evento;
import futbol.app.bo.Minuto;
import futbol.app.fragment.FragmentDirecto;
import futbol.app.util.UtilAgenda;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DirectoAdapter extends ArrayAdapter<Minuto> {
	private Context context;
	private int resource;
	private List<Minuto> objects;
	private Date fechaPartido;
	private FragmentDirecto fragment;
	/**
	 * Starts with one null entry per initial row.
	 */
	private List<Bitmap> bitmapList;

	public DirectoAdapter(Context context, int resource, List<Minuto> objects,
			FragmentDirecto fragment) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		this.fragment = fragment;
		
		this.bitmapList = new ArrayList<Bitmap>();
		for(int i = 0; i < objects.size(); i++) {
			this.bitmapList.add(null);
		}
	}

	@Override
	public int getCount() {

		// Defaults to 1 so an empty or null list still yields the single placeholder row.
		int res = 1;
		if (this.objects != null && this.objects.size() > 0) {
			res = objects.size();
		}
		return res;
	};

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (this.objects != null && this.objects.size() > 0) {

			final ViewHolder holder;

			// The tag check keeps a placeholder row, which carries no ViewHolder, from being
			// reused as a commentary row.
			if (item != null && item.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) item.getTag();

			} else {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				item = inflater.inflate(resource, parent, false);

				holder = new ViewHolder();

				holder.tvMin = (TextView) item.findViewById(R.id.tv_min);
				holder.tvTexto = (TextView) item.findViewById(R.id.tv_texto);
				holder.tipo = (ImageView) item.findViewById(R.id.iv_ico);
				item.setTag(holder);
			}

			// **** CONTROL DE LAS FILAS VISIBLES ****

			if (position % 2 == 0) {
				// Even positions get flat grey and odd ones the gradient; both branches set a
				// background so a recycled row never keeps the wrong one.
				item.setBackgroundColor(context.getResources().getColor(
						R.color.gris_row));
			} else {
				item.setBackgroundDrawable(context
						.getResources()
						.getDrawable(R.drawable.gradient_resultados_bg));
			}
			Minuto min = this.objects.get(position);
			// Drops the prefix, so MIN 45 shows as 45; a null minute throws here.
			String minParsed = min.getMinuto().replace("MIN ", "");
			holder.tvMin.setText(minParsed);

			holder.tvTexto.setText(min.getTexto());
			// Only types 1, 3, 6, 7, 8 and 13 get an icon, looked up by the name ico_incidencia_
			// plus the type; a null type throws on equals.
			if (min.getTipo().equals(1)) {
				int img = this.context
						.getResources()
						.getIdentifier(
								"ico_incidencia_1",
								"drawable",
								this.context.getApplicationContext()
										.getPackageName());
				Drawable d = this.context.getResources().getDrawable(img);
				holder.tipo.setImageDrawable(d);
				holder.tipo.setVisibility(View.VISIBLE);
			} else if (min.getTipo().equals(3)) {
				int img = this.context
						.getResources()
						.getIdentifier(
								"ico_incidencia_3",
								"drawable",
								this.context.getApplicationContext()
										.getPackageName());
				Drawable d = this.context.getResources().getDrawable(img);
				holder.tipo.setImageDrawable(d);
				holder.tipo.setVisibility(View.VISIBLE);
			} else if (min.getTipo().equals(6)) {
				int img = this.context
						.getResources()
						.getIdentifier(
								"ico_incidencia_6",
								"drawable",
								this.context.getApplicationContext()
										.getPackageName());
				Drawable d = this.context.getResources().getDrawable(img);
				holder.tipo.setImageDrawable(d);
				holder.tipo.setVisibility(View.VISIBLE);
			} else if (min.getTipo().equals(7)) {
				int img = this.context
						.getResources()
						.getIdentifier(
								"ico_incidencia_7",
								"drawable",
								this.context.getApplicationContext()
										.getPackageName());
				Drawable d = this.context.getResources().getDrawable(img);
				holder.tipo.setImageDrawable(d);
				holder.tipo.setVisibility(View.VISIBLE);
			} else if (min.getTipo().equals(8)) {
				int img = this.context
						.getResources()
						.getIdentifier(
								"ico_incidencia_8",
								"drawable",
								this.context.getApplicationContext()
										.getPackageName());
				Drawable d = this.context.getResources().getDrawable(img);
				holder.tipo.setImageDrawable(d);
				holder.tipo.setVisibility(View.VISIBLE);
			} else if (min.getTipo().equals(13)) {
				int img = this.context
						.getResources()
						.getIdentifier(
								"ico_incidencia_13",
								"drawable",
								this.context.getApplicationContext()
										.getPackageName());
				Drawable d = this.context.getResources().getDrawable(img);
				holder.tipo.setImageDrawable(d);
				holder.tipo.setVisibility(View.VISIBLE);
			} else {
				// Set explicitly because a recycled row may still show the previous row's icon.
				holder.tipo.setVisibility(View.GONE);
			}
		} else {
			// convertView is ignored here, so the placeholder is inflated anew on every call.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = inflater.inflate(R.layout.row_partido_no_empezado, parent, false);

			LinearLayout llAnadirContainer = (LinearLayout) item.findViewById(R.id.ll_aniadir_container);

			// Without a match date there is nothing to count down to.
			if(fechaPartido == null) {
				
				llAnadirContainer.setVisibility(View.GONE);
			} else {
				Date today = new Date();
				Long timeToNow = fechaPartido.getTime() - today.getTime();

				if(timeToNow > 0) { //El partido no ha comenzado añadimos la fecha
					// Each unit is the whole count of the one above, and remainders subtract the
					// larger unit: 93,780,000 ms gives 93,780 s, 1,563 min, 26 h and 1 day, so
					// hours left are 26 - 24 = 2 and minutes 1,563 - 1,560 = 3, shown as 01 : 02 :
					// 03.
					Long segundosTotales = timeToNow/1000;
					Long minTotales = segundosTotales/60;
					Long horasTotales = minTotales/60;
					Long diasTotales = horasTotales/24;
					
					Long horasRestantes = horasTotales - (diasTotales*24);
					Long minRestantes = minTotales - (horasTotales*60);
					
					DecimalFormat df = new DecimalFormat("00");
					
					String tiempoRestante = df.format(diasTotales) +" : "+ df.format(horasRestantes) +" : "+ df.format(minRestantes);
					
					TextView tvFecha = (TextView)item.findViewById(R.id.tv_tiempo);
					tvFecha.setText(tiempoRestante);
					
					TextView tvAniadir = (TextView)item.findViewById(R.id.tv_aniadir);
					tvAniadir.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Uses the team names the fragment currently shows and the same date
							// as the countdown.
							Evento evento = new Evento();
							evento.setEquipoLocal(fragment.getTvLocal().getText().toString());
							evento.setEquipoVisitante(fragment.getTvVisit().getText().toString());
							evento.setFecha(fechaPartido);
							
							boolean add = UtilAgenda.addEvento(evento, context, false);
							
							if(add) {
								Toast.makeText(context, R.string.directo_agenda_insertado, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.directo_agenda_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					// A start time already reached leaves nothing to add.
					llAnadirContainer.setVisibility(View.GONE);
				}
			}
		}
		return item;
	}

	public Date getFechaPartido() {
		return fechaPartido;
	}

	public void setFechaPartido(Date fechaPartido) {
		// Read only when the placeholder row is drawn, so a new date shows once the list redraws
		// that row.
		this.fechaPartido = fechaPartido;
	}

	/**
	 * Caches a commentary row's three views so reuse skips the lookups.
	 */
	class ViewHolder {
		private TextView tvMin;
		private TextView tvTexto;
		private ImageView tipo;
	}

}
