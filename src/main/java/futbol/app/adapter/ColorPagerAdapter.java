/*
 * Shows a strip of color swatches in a ViewPager and records which one the user picks. Each page
 * is painted with a top-to-bottom gradient from the entry's text color to its background color.
 * Its container is highlighted in the text color when it matches the saved user's color or when it
 * is tapped. instantiateItem, its click listener and initColorBorder all update the same two
 * selection fields, which getColorSelected reads back.
 */
package futbol.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import futbol.app.R;
import futbol.app.bo.Color;
import futbol.app.bo.Usuario;
import futbol.app.util.UtilPreferencias;

import java.util.List;

public class ColorPagerAdapter extends PagerAdapter {

	private Context context;

	private List<Color> colorList;

	/**
	 * Container currently drawn as selected, kept so the next tap can reset it to transparent.
	 */
	private View llColorSelected;

	private Color colorSelected;

	/**
	 * Maps ids 1 to 10 onto the chat_color drawables; any other id yields null, and a null id
	 * throws on the equals call.
	 */
	private Drawable getColorDrawableById(Context context, Integer id) {
		Drawable colorDrawable = null;

		if (id.equals(1)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_uno);
		} else if (id.equals(2)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_dos);
		} else if (id.equals(3)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_tres);
		} else if (id.equals(4)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_cuatro);
		} else if (id.equals(5)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_cinco);
		} else if (id.equals(6)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_seis);
		} else if (id.equals(7)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_siete);
		} else if (id.equals(8)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_ocho);
		} else if (id.equals(9)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_nueve);
		} else if (id.equals(10)) {
			colorDrawable = context.getResources().getDrawable(
					R.drawable.chat_color_diez);
		}
		return colorDrawable;
	}

	public ColorPagerAdapter(Context context, List<Color> colorList) {
		this.context = context;
		this.colorList = colorList;
	}

	@Override
	public int getCount() {
		return colorList.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the row root's layout params are not applied; the view is
		// attached to the pager further down.
		View view = inflater.inflate(R.layout.row_color, null);

		final LinearLayout llContainer = (LinearLayout) view
				.findViewById(R.id.ll_container_color);

		initColorBorder(position, llContainer);

		ImageView ivColor = (ImageView) view.findViewById(R.id.iv_color);

		// parseColor throws IllegalArgumentException if either string is not a valid color.
		int[] colors = {
				android.graphics.Color.parseColor(colorList.get(position)
						.getColorTexto()),
				android.graphics.Color.parseColor(colorList.get(position)
						.getColorFondo()) };

		GradientDrawable g = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		ivColor.setBackgroundDrawable(g);

		ivColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Keeps a single highlight: the previous swatch is cleared before this one is
				// marked.
				if (llColorSelected != null) {
					llColorSelected.setBackgroundColor(context.getResources()
							.getColor(android.R.color.transparent));
				}

				llContainer.setBackgroundColor(android.graphics.Color
						.parseColor(colorList.get(position).getColorTexto()));
				llColorSelected = llContainer;
				colorSelected = colorList.get(position);
			}
		});

		collection.addView(view);

		return view;
	}

	@Override
	public float getPageWidth(int position) {
		// Each page takes 11 percent of the pager width, so about nine swatches fit at once (1 /
		// 0.11 ≈ 9.1).
		return 0.11f;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(ViewGroup arg0) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved and restoreState ignores its input, so the pager keeps no selection
		// across a state restore.
		return null;
	}

	@Override
	public void startUpdate(ViewGroup arg0) {
	}

	private void initColorBorder(Integer position, View llContainer) {
		Usuario usuario = UtilPreferencias.getUsuario(context);

		if (usuario != null && usuario.getColor() != null) {
			Color color = usuario.getColor();

			// Ids are compared rather than objects, so the stored Color and the list entry need
			// not be the same instance; colorSelected then holds the stored one.
			if (color.getId().equals(colorList.get(position).getId())) {

				llContainer.setBackgroundColor(android.graphics.Color
						.parseColor(colorList.get(position).getColorTexto()));
				colorSelected = color;
				llColorSelected = llContainer;
			}
		}
	}

	public Color getColorSelected() {
		return colorSelected;
	}
}
