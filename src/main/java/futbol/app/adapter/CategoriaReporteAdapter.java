/*
 * Fills each list row with one string from the given list, using the row layout passed to the
 * constructor. getView reuses a recycled row when one is given and writes the string into the view
 * with id android.R.id.text1, so the layout must contain that id.
 */
package futbol.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import futbol.app.R;

import java.util.List;

public class CategoriaReporteAdapter extends ArrayAdapter<String>{
	private Context context;
	private List<String> data;
	private Integer idRow;
	
	public CategoriaReporteAdapter(Context context, int layoutViewResourceId, List<String> data) {
		super(context, layoutViewResourceId, data);
		
		this.data= data;
		// The layout id is kept because getView inflates rows itself instead of relying on the
		// superclass.
		this.idRow= layoutViewResourceId;
		this.context = context;
	}

	@Override
	public int getCount(){
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with attachToRoot false lets the list attach the row itself.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(idRow, parent, false);
		}
		
		String categoria = data.get(position);
		
		// A null entry leaves a recycled row with its previous text and color.
		if(categoria!=null){
			TextView tvTitulo = (TextView)convertView.findViewById(android.R.id.text1);
			tvTitulo.setText(categoria);
			tvTitulo.setTextColor(context.getResources().getColor(R.color.gris_siete));
		}
		
		return convertView;
	}
	
}
