// Stand-in de SlideExpandableListView (SlideExpandableListAdapter): envuelve un ListAdapter; pulsar
// la vista toggle de una fila muestra u oculta su vista expandible, y cada posición recuerda su estado.
package com.tjerkw.slideexpandable.library;

import java.util.BitSet;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter implements ListAdapter {

	private final ListAdapter adapter;
	private final int toggleId;
	private final int expandableId;
	private final BitSet abiertas = new BitSet();

	public SlideExpandableListAdapter(ListAdapter adapter, int toggleId, int expandableId) {
		this.adapter = adapter;
		this.toggleId = toggleId;
		this.expandableId = expandableId;
	}

	/**
	 * Rows open and close by switching visibility at once, with no animation, unlike the library,
	 * which slides the expandable view in and out.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View fila = adapter.getView(position, convertView, parent);
		final View expandible = fila.findViewById(expandableId);
		expandible.setVisibility(abiertas.get(position) ? View.VISIBLE : View.GONE);
		fila.findViewById(toggleId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abiertas.flip(position);
				expandible.setVisibility(abiertas.get(position) ? View.VISIBLE : View.GONE);
			}
		});
		return fila;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
