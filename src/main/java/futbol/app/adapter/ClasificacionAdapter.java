/*
 * Binds league-standings rows to list item views, one Clasificacion per position. For each row,
 * getView reuses or inflates a view and caches its children in a ViewHolder. It then loads the
 * team crest through a chain of fallbacks, colors the position box by qualification type, and
 * fills the count labels and paired home/away progress bars. A flag list that runs parallel to
 * mData makes the entry animation play only the first time each position is drawn.
 */
package futbol.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import futbol.app.R;
import futbol.app.bo.Clasificacion;
import futbol.app.constante.Constantes;
import futbol.app.constante.Stylo;
import futbol.app.controller.EscudosController;
import futbol.app.util.UtilAnimations;
import futbol.app.util.Utils;
import futbol.app.widget.InverseProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClasificacionAdapter extends ArrayAdapter<Clasificacion> {
	private List<Clasificacion> mData;
	private int mLayoutViewResourceId;
	private Context context;
	/**
	 * One flag per row, indexed by position, set to true once that row has animated; it is sized
	 * from the data at construction, so positions must stay below that size.
	 */
	private List<Boolean> listAnimatedItems;

	/**
	 * Keeps the same list handed to ArrayAdapter as mData and starts every animation flag at
	 * false, so each row animates on its first getView call.
	 */
	public ClasificacionAdapter(Context context, int layoutResourceId,
			List<Clasificacion> data) {
		super(context, layoutResourceId, data);

		this.mData = data;
		this.mLayoutViewResourceId = layoutResourceId;
		this.context = context;
		this.listAnimatedItems = new ArrayList<Boolean>();

		for (int i = 0; i < mData.size(); i++) {
			this.listAnimatedItems.add(false);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		ViewHolder holder;
		Clasificacion object = mData.get(position);

		// A recycled view is reused only if its tag holds a ViewHolder; any other view is replaced
		// by a fresh inflation, so the holder fields are never read from an untagged view.
		if (item != null && item.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) item.getTag();

		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with attachToRoot false because the list attaches it itself;
			// passing parent still lets the layout params resolve.
			item = inflater.inflate(mLayoutViewResourceId, parent, false);
			holder = new ViewHolder();

			holder.llContainerVisible = (LinearLayout) item
					.findViewById(R.id.item_linear_layout);

			holder.imgView = (ImageView) item.findViewById(R.id.image_view);
			holder.titleView = (TextView) item.findViewById(R.id.tv_equipo);
			holder.posView = (TextView) item.findViewById(R.id.tv_pos);
			holder.colorView = (TextView) item.findViewById(R.id.tv_pos_color);
			holder.ptosView = (TextView) item.findViewById(R.id.tv_ptos);
			holder.pjView = (TextView) item.findViewById(R.id.tv_pj);
			holder.pgView = (TextView) item.findViewById(R.id.tv_pg);
			holder.peView = (TextView) item.findViewById(R.id.tv_pe);
			holder.ppView = (TextView) item.findViewById(R.id.tv_pp);

			holder.cpgView = (TextView) item.findViewById(R.id.tv_cpg);
			holder.cpeView = (TextView) item.findViewById(R.id.tv_cpe);
			holder.cppView = (TextView) item.findViewById(R.id.tv_cpp);

			holder.fpgView = (TextView) item.findViewById(R.id.tv_fpg);
			holder.fpeView = (TextView) item.findViewById(R.id.tv_fpe);
			holder.fppView = (TextView) item.findViewById(R.id.tv_fpp);

			holder.tvgfc = (TextView) item.findViewById(R.id.tv_gfc);
			holder.tvgcc = (TextView) item.findViewById(R.id.tv_gcc);
			holder.tvgff = (TextView) item.findViewById(R.id.tv_gff);
			holder.tvgcf = (TextView) item.findViewById(R.id.tv_gcf);

			holder.pb1 = (InverseProgressBar) item.findViewById(R.id.iv_pg_loc);
			holder.pb2 = (ProgressBar) item.findViewById(R.id.iv_pg_vis);
			holder.pb3 = (InverseProgressBar) item.findViewById(R.id.iv_pe_loc);
			holder.pb4 = (ProgressBar) item.findViewById(R.id.iv_pe_vis);
			holder.pb5 = (InverseProgressBar) item.findViewById(R.id.iv_pp_loc);
			holder.pb6 = (ProgressBar) item.findViewById(R.id.iv_pp_vis);

			holder.pb7 = (InverseProgressBar) item.findViewById(R.id.iv_gf_loc);
			holder.pb8 = (ProgressBar) item.findViewById(R.id.iv_gf_vis);

			holder.pb9 = (InverseProgressBar) item.findViewById(R.id.iv_gc_loc);
			holder.pb10 = (ProgressBar) item.findViewById(R.id.iv_gc_vis);

			// Storing the holder as the tag lets later getView calls skip all the findViewById
			// lookups above.
			item.setTag(holder);
		}

		// Crest loading runs only when today is on or after a fixed parsed date; before it, the
		// image view keeps whatever it showed, and a parse failure is caught by the outer handler.
		try {

			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
			Date blockDate = sf.parse("11/04/2015");

			Date today = new Date();
			if (!today.before(blockDate)) {

				try {
					// getIdentifier returns 0 when no drawable named tabla_escudo_<imgResource>
					// exists, and getDrawable(0) then throws, which sends control to the fallback
					// below.
					int taskImgResource = context
							.getResources()
							.getIdentifier(
									"tabla_escudo_"
											+ object.getImgResource(),
									"drawable",
									context.getApplicationContext()
											.getPackageName());
					Drawable d = context.getResources().getDrawable(
							taskImgResource);
					holder.imgView.setImageDrawable(d);
				} catch (Exception ex) {
					Log.w("EXCEPTION", "No se encuentra el drawable en los recursos");
					// Second source is a stored bitmap with the same name plus .png; when that is
					// null too, the placeholder tabla_escudo_0 is shown and the view is handed to
					// EscudosController.CallWSImage with the "tabla/" path.
					Bitmap escudo = EscudosController.loadBitmap(context,
							"tabla_escudo_" + object.getImgResource()
									+ ".png");
					if (escudo == null) {
						holder.imgView.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.tabla_escudo_0));
						EscudosController.CallWSImage(context, holder.imgView,
								object.getImgResource(), "tabla/");

					} else {
						holder.imgView.setImageBitmap(escudo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ***** FONDO BLANCO EN LA FILA DE LATABLA ****
		item.setBackgroundColor(context.getResources().getColor(
				android.R.color.white));

		// **** CONTROL DE LAS FILAS VISIBLES ****
		if (position % 2 == 0) {
			// Even positions get the plain grey selector and odd ones the gradient, so position 0
			// is plain, 1 is gradient and 2 is plain again.
			holder.llContainerVisible.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.selector_grey_bg));
		} else {
			holder.llContainerVisible.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.selector_grey_gradient_bg));
		}

		holder.titleView.setText(object.getTitle());

		holder.posView.setText(object.getmPos());

		holder.ptosView.setText(object.getmPtos());
		holder.pjView.setText(object.getmPj());
		holder.pgView.setText(object.getmPg());
		holder.peView.setText(object.getmPe());
		holder.ppView.setText(object.getmPp());

		// ***** COLOR DE LAS CAJAS DE LA CLASIFICACION *****

		int color1 = R.color.transparent;
		int color2 = R.color.dark_grey;
		// getTipo must be non-null, since equals is called on it; a type other than the three
		// constants keeps the defaults of a transparent box and dark grey position text.
		if (object.getTipo().equals(Constantes.CLASIF_TIPO_CHAMPION)) {
			color1 = R.color.verde_posicion;
			color2 = R.color.verde_posicion;
		} else if (object.getTipo().equals(Constantes.CLASIF_TIPO_UEFA)) {
			color1 = R.color.azul_posicion;
			color2 = R.color.azul_posicion;
		} else if (object.getTipo().equals(Constantes.CLASIF_TIPO_DESCENSO)) {
			color1 = R.color.rojo_posicion;
			color2 = R.color.rojo_posicion;
		}

		holder.posView.setTextColor(context.getResources()
				.getColor(color2));
		holder.colorView.setBackgroundColor(context
				.getResources().getColor(color1));

		holder.cpgView.setText(object.getmCpg());
		holder.cpeView.setText(object.getmCpe());
		holder.cppView.setText(object.getmCpp());

		holder.fpgView.setText(object.getmFpg());
		holder.fpeView.setText(object.getmFpe());
		holder.fppView.setText(object.getmFpp());

		// ***** PROGRESS BARS DE PARTIDOS GANADOS EN CASA Y FUERA ****
		Integer totalPartidosFavor = Integer.valueOf(object.getmCpg())
				+ Integer.valueOf(object.getmFpg());
		// Home and away wins share one maximum, so both bars are on the same scale; for example
		// Cpg "5" and Fpg "3" give max 8 with progress 5 and 3. Every count string must parse as
		// an integer, because Integer.valueOf throws otherwise and nothing here catches it.
		holder.pb1.setMax(totalPartidosFavor);
		holder.pb1.setProgress(Integer.valueOf(object.getmCpg()));
		holder.pb2.setMax(totalPartidosFavor);
		holder.pb2.setProgress(Integer.valueOf(object.getmFpg()));

		// ***** PROGRESS BARS DE PARTIDOS EMPATADOS EN CASA Y FUERA ****
		Integer totalPartidosEmp = Integer.valueOf(object.getmCpe())
				+ Integer.valueOf(object.getmFpe());
		holder.pb3.setMax(totalPartidosEmp);
		holder.pb3.setProgress(Integer.valueOf(object.getmCpe()));
		holder.pb4.setMax(totalPartidosEmp);
		holder.pb4.setProgress(Integer.valueOf(object.getmFpe()));

		// ***** PROGRESS BARS DE PARTIDOS PERDIDOS EN CASA Y FUERA ****
		Integer totalPartidosPerd = Integer.valueOf(object.getmCpp())
				+ Integer.valueOf(object.getmFpp());
		holder.pb5.setMax(totalPartidosPerd);
		holder.pb5.setProgress(Integer.valueOf(object.getmCpp()));
		holder.pb6.setMax(totalPartidosPerd);
		holder.pb6.setProgress(Integer.valueOf(object.getmFpp()));

		// ***** PROGRESS BARS DE GOLES A FAVOR EN CASA Y FUERA ****
		Integer golesAFavor = Integer.valueOf(object.getmGfc())
				+ Integer.valueOf(object.getmGff());

		holder.pb7.setMax(golesAFavor);
		holder.pb7.setProgress(Integer.valueOf(object.getmGfc()));
		holder.pb8.setMax(golesAFavor);
		holder.pb8.setProgress(Integer.valueOf(object.getmGff()));

		// ***** PROGRESS BARS DE GOLES EN CONTRA EN CASA Y FUERA ****
		Integer golesEnContra = Integer.valueOf(object.getmGcc())
				+ Integer.valueOf(object.getmGcf());

		holder.pb9.setMax(golesEnContra);
		holder.pb9.setProgress(Integer.valueOf(object.getmGcc()));
		holder.pb10.setMax(golesEnContra);
		holder.pb10.setProgress(Integer.valueOf(object.getmGcf()));

		holder.tvgfc.setText(object.getmGfc());
		holder.tvgcc.setText(object.getmGcc());
		holder.tvgff.setText(object.getmGff());
		holder.tvgcf.setText(object.getmGcf());

		// The own-team check runs after the striping so that its background replaces the grey
		// selector chosen above; only rows that fail the check get their text recolored dark grey.
		if (object.getImgResource().equalsIgnoreCase(Stylo.ID_EQUIPO.toString())) {
			holder.llContainerVisible.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.selector_my_team_bg));

		} else {
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
			holder.ptosView.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
			holder.pjView.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
		}

		// Animating only on the first display of a position stops rows from re-sliding in each
		// time they are scrolled back into view; the offset is 55 dp converted to pixels for the
		// current screen.
		if (listAnimatedItems.get(position) == false) {

			int px = Utils.dpInPixel(55, context);
			UtilAnimations.alphaAndFromBottomToTop(item, px);

			listAnimatedItems.set(position, true);
		}
		
		return item;
	}

	/**
	 * Holds the child views of one row so each lookup happens once per inflated view rather than
	 * on every bind.
	 */
	class ViewHolder {
		private LinearLayout llContainerVisible;
		private TextView titleView;
		private ImageView imgView;
		private TextView posView;
		private TextView colorView;
		private TextView ptosView;
		private TextView pjView;
		private TextView pgView;
		private TextView peView;
		private TextView ppView;
		private TextView cpgView;
		private TextView cpeView;
		private TextView cppView;
		private TextView fpgView;
		private TextView fpeView;
		private TextView fppView;

		private TextView tvgfc;
		private TextView tvgcc;
		private TextView tvgff;
		private TextView tvgcf;

		/**
		 * Bars are paired as home then away for wins, draws and losses, and then for goals for and
		 * goals against in pb7 to pb10. Each odd-numbered bar is found as an InverseProgressBar,
		 * and the field type shows that it is a ProgressBar subclass.
		 */
		private ProgressBar pb1;
		private ProgressBar pb2;
		private ProgressBar pb3;
		private ProgressBar pb4;
		private ProgressBar pb5;
		private ProgressBar pb6;

		private ProgressBar pb7;
		private ProgressBar pb8;

		private ProgressBar pb9;
		private ProgressBar pb10;
	}
}
