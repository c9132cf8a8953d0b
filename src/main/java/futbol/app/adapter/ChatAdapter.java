/*
 * Shows chat messages, laying each row out as either the current user's message or another user's,
 * and pages in older messages as the list is scrolled. getView compares the stored user's id with
 * the message author to choose the layout. Tapping another user's name opens a report dialog. When
 * the row ten from the end is drawn, a WSGet task requests the page that follows the last message
 * id. That task writes its result into the shared obj and chatList fields. onPostExecute appends
 * only unseen ids to data and refreshes the list.
 */
package futbol.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import futbol.app.R;
import futbol.app.bo.Chat;
import futbol.app.bo.ChatList;
import futbol.app.bo.Usuario;
import futbol.app.constante.Stylo;
import futbol.app.util.UtilPreferencias;
import futbol.app.webservice.WSController;
import futbol.app.widget.ReportarDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ChatAdapter extends ArrayAdapter<Chat>{
	private Context context;
	private List<Chat> data;
	private Integer idLayout;
	/**
	 * Used as the number of messages requested per page, and divided by 5 to give the trigger
	 * distance from the end of the list.
	 */
	private static final Integer PAGE_SIZE = 50;
	/**
	 * Ids of every message in data. It is filled at construction and grown as pages are appended,
	 * so a repeated page adds nothing.
	 */
	private List<Long> idChatList;
	/**
	 * Blocks a second request while the trigger row is drawn again within the 420 ms window.
	 */
	private Boolean isPaginating;

	public ChatAdapter(Context context, int layoutViewResourceId, List<Chat> data) {
		super(context, layoutViewResourceId, data);
		this.data= data;
		this.idLayout= layoutViewResourceId;
		this.context = context;
		this.idChatList = new ArrayList<Long>();
		this.isPaginating = false;
		for (int i = 0; i < data.size(); i++) {
			idChatList.add(data.get(i).getIdMensaje());
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
	    ViewHolder holder = null;
	    if(item != null && item.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)item.getTag();
        } else {
	        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        item = inflater.inflate(idLayout, parent, false);
	        
	        holder = new ViewHolder();
	        holder.tvHora = (TextView)item.findViewById(R.id.tv_hora);
	        holder.tvNombre = (TextView)item.findViewById(R.id.tv_usuario);
	        holder.tvMensaje = (TextView)item.findViewById(R.id.tv_mensaje);
	        holder.tvHoraOwner = (TextView)item.findViewById(R.id.tv_hora_owner);
	        holder.tvNombreOwner = (TextView)item.findViewById(R.id.tv_usuario_owner);
	        holder.tvMensajeOwner = (TextView)item.findViewById(R.id.tv_mensaje_owner);
	        
	        item.setTag(holder);
        }
	    
		final Chat obj =  data.get(position);
		
		if(obj!=null){
			Boolean isOwner;
			// A message counts as the user's own when the stored user's id equals the author's id.
			// Own messages use the owner container and triangle, and all others use the other
			// container.
			final Usuario usuario = UtilPreferencias.getUsuario(context);
			if(usuario!=null && !usuario.equals("")&& usuario.getId().equals(obj.getUsuario().getId())){
				//Es owner del mensaje
				item.findViewById(R.id.ll_otro_container).setVisibility(View.GONE);
				item.findViewById(R.id.iv_otro_triangle).setVisibility(View.GONE);
				
				item.findViewById(R.id.ll_owner_container).setVisibility(View.VISIBLE);
				item.findViewById(R.id.iv_owner_triangle).setVisibility(View.VISIBLE);
				isOwner = true;
				// The listener is cleared because a recycled row may still hold one from another
				// user's message.
				holder.tvNombre.setOnClickListener(null);
			}else{
				
				if(usuario!=null){
					holder.tvNombre.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							new ReportarDialog(context, obj, usuario).show();
						}
					});
				}
				
				//Otro usuario
				isOwner = false;
				
				item.findViewById(R.id.ll_owner_container).setVisibility(View.GONE);
				item.findViewById(R.id.iv_owner_triangle).setVisibility(View.GONE);
				
				item.findViewById(R.id.ll_otro_container).setVisibility(View.VISIBLE);
				item.findViewById(R.id.iv_otro_triangle).setVisibility(View.VISIBLE);
			}
			
			// The nick and its colour go to the owner or the other TextView, matching the
			// container made visible above.
			if(obj.getUsuario()!=null && obj.getUsuario().getNick()!=null){
				if(!isOwner){
					holder.tvNombre.setText(obj.getUsuario().getNick());		
					if(obj.getUsuario().getColor()!=null){
						holder.tvNombre.setTextColor(Color.parseColor(obj.getUsuario().getColor().getColorTexto()));		
					}
				}else{
					holder.tvNombreOwner.setText(obj.getUsuario().getNick());		
					if(obj.getUsuario().getColor()!=null){
						holder.tvNombreOwner.setTextColor(Color.parseColor(obj.getUsuario().getColor().getColorTexto()));		
					}
				}
			}
			
			// Keeps only the time of day, so "…18:05:42" becomes "18:05". If parsing fails, the
			// error is logged and the row keeps its previous time text.
			if(obj.getFecha()!=null){
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				try {
					Date fecha = sf.parse(obj.getFecha());
					SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");
					String hora = sf2.format(fecha);
					
					if(!isOwner){
						holder.tvHora.setText(hora);
					}else{
						holder.tvHoraOwner.setText(hora);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(obj.getMensaje()!=null){
				if(!isOwner){
					holder.tvMensaje.setText(obj.getMensaje());
				}else{
					holder.tvMensajeOwner.setText(obj.getMensaje());
				}
			}
				
		}
		
		// Load the next page of older messages when nearing the end of the list
		if(position==getCount()-PAGE_SIZE/5 && !isPaginating){
				isPaginating = true;
				// The trigger fires when position equals the count minus 10. For example, with 120
				// messages it fires at position 110. The request starts from the id of the last
				// message in data.
				String wsChat= context.getString(R.string.ws_chat, Stylo.ID_EQUIPO, 0,data.get(data.size()-1).getIdMensaje(), 0, PAGE_SIZE);
				new WSGet("http://app-server.example/servicios/chat/mensajesChatDesdeMensaje" + wsChat).execute();				
				
				// The flag is reset after a fixed 420 ms on the thread that created the Handler,
				// whether or not the request has finished.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isPaginating=false;
					}
				}, 420);
		}
		
		
		return item;
	}
	
	class ViewHolder {
		private TextView tvHora;
		private TextView tvNombre;
		private TextView tvMensaje;
		private TextView tvHoraOwner;
		private TextView tvNombreOwner;
		private TextView tvMensajeOwner;
	}
	
	/**
	 * Written in doInBackground and read in onPostExecute of WSGet, so only one page result is
	 * held at a time.
	 */
	private JSONObject obj;
	private ChatList chatList;
	
	public class WSGet extends AsyncTask<String, Integer, Void> {
		private String url;
		private WSController ws;
		
		public WSGet(String url) {
			this.url = url;
			ws = new WSController();
			
			// Cleared so that an earlier page is not appended again if this request returns
			// nothing.
			chatList = null;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}	

		@Override
		protected Void doInBackground(String... params) {
			Log.i("WSGET", "Chat");
			
			// When getWS returns null, chatList stays null and onPostExecute changes nothing.
			obj = ws.getWS(context, url);
			Gson gson = new Gson();
			
			if(obj!=null){
				chatList = gson.fromJson(obj.toString(), ChatList.class);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			// Messages are appended only when the error code is 0 and the response list is not
			// empty. notifyDataSetChanged then redraws the list with the new count.
			if(context!=null &&chatList!=null && chatList.getError()!=null && chatList.getError().getCodError().equals(0) && chatList.getRespuesta()!=null && !chatList.getRespuesta().isEmpty()){
				// Solo los mensajes que aun no estan en la lista: la misma pagina puede llegar dos veces
				for (Chat chat : chatList.getRespuesta()) {
					if (!idChatList.contains(chat.getIdMensaje())) {
						idChatList.add(chat.getIdMensaje());
						data.add(chat);
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Counts the data field, which getView and the pagination also read, rather than the list held
	 * by ArrayAdapter.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	public List<Chat> getData() {
		return data;
	}

	/**
	 * Replaces only this field, without calling notifyDataSetChanged or updating idChatList.
	 */
	public void setData(List<Chat> data) {
		this.data = data;
	}
}
