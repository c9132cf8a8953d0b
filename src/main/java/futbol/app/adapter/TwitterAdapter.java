/*
 * Shows tweets as news rows and loads further pages when the last row is drawn. getView fills a
 * recycled row with the tweet text cut at the "#Not" tag and a header made of a bold, colored
 * "@name" plus the formatted date, and wires an options button to a NoticiaDialog. Reaching the
 * last row starts WSGet, which fetches the stream in the background, keeps only tweets tagged
 * "Not", appends them to the shared Twitter list and calls notifyDataSetChanged. That override
 * grows the per-position animation flags so new rows animate once. isPaginating and isEnd are
 * shared by getView and WSGet to hold back repeated or fruitless fetches.
 */
package futbol.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.bo.Tweet;
import futbol.app.bo.TweetHashtag;
import futbol.app.bo.Twitter;
import futbol.app.fragment.FragmentTwitter;
import futbol.app.util.UtilAnimations;
import futbol.app.util.Utils;
import futbol.app.webservice.TwitterController;
import futbol.app.widget.EllipsizingTextView;
import futbol.app.widget.NoticiaDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TwitterAdapter extends ArrayAdapter<Tweet> implements Animator.AnimatorListener{
	private Twitter objects;
	private Context context;
	private int resource;
	/**
	 * isPaginating blocks a new fetch for 500 ms after one starts; isEnd turns true when the
	 * latest fetch found no tagged tweets.
	 */
	private Boolean isPaginating;
	private Fragment fragment;
	private List<Boolean> listAnimatedItems;
	private Boolean isEnd;
	private Typeface tf;

	public TwitterAdapter(Context context, int resource, Twitter objects, Fragment fragment) {
		super(context, resource, objects);
		this.fragment = fragment;
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		isPaginating = false;
		listAnimatedItems = new ArrayList<Boolean>();
		isEnd = false;
		// The context must be a MainDrawer, which supplies the typeface applied to every title.
		tf = ((MainDrawer)context).getTfAldrichReguar();
		for(int i=0;i<objects.size();i++){
			listAnimatedItems.add(false);
		}
	}
	 
    public int getCount() {
	    return objects.size();
    }
 
    public View getView(final int position, View convertView, ViewGroup parent) {
    	 
    	View item = convertView;
			final ViewHolder holder;

			if (item!=null&&item.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) item.getTag();
			} else {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        item = inflater.inflate(resource, parent, false);
		    	// ponemos el patron de ViewHolder para guardar los hijos
			    holder = new ViewHolder();
				
				// enganchamos los hijos al ViewHolder
				holder.tvFecha = (TextView) item.findViewById(R.id.tv_cabecera);
				holder.tvTitulo = (EllipsizingTextView) item.findViewById(R.id.tv_titulo);
				holder.tvTitulo.setTypeface(tf);
				holder.ivImg = (ImageView) item.findViewById(R.id.iv_imagen);
				holder.ivNext = (ImageButton) item.findViewById(R.id.ib_options);
				item.setTag(holder);
			}
	    	
		    final Tweet noticia = objects.get(position);
		    
		    String titulo = noticia.getText();
		    // text up to the #Not hashtag
		    holder.tvTitulo.setText(titulo.split("#Not")[0]+"#Not");
		    holder.tvTitulo.setLineSpacing(Utils.dpInPixel(3,context), 1);

		    String fechaParsed = getFechaParsed(noticia.getCreated_at());
	    	SpannableString outSpannable= new SpannableString("@"+noticia.getUser().getName()+" | "+fechaParsed);
	    	// Bold and color cover the "@" plus the name, so for a 4-character name the range is 0
	    	// to 5, leaving " | date" plain.
	    	outSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, noticia.getUser().getName().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	int color = context.getResources().getColor(R.color.principal_default);
			outSpannable.setSpan(new ForegroundColorSpan(color), 0, noticia.getUser().getName().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	holder.tvFecha.setText(outSpannable);
	    	
	    	holder.ivNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The context must be an Activity for the dialog cast.
					new NoticiaDialog((Activity)context,noticia).show();
				}
			});

			// last row: load the next page
			if(position == getCount()-1 && !isPaginating && !isEnd){
				isPaginating = true;
				new WSGet().execute();
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						isPaginating = false;
					}
				}, 500);
			}
			
			// Each position plays the 55 dp slide-up and fade only the first time it is drawn.
			if(!listAnimatedItems.get(position)){
				int px = Utils.dpInPixel(55,context);
				UtilAnimations.alphaAndFromBottomToTop(item, px);
				listAnimatedItems.set(position,true);
			}

	    return item;
    }
    
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		List<Boolean> listAnimatedItemsAux = new ArrayList<Boolean>();
		listAnimatedItemsAux.addAll(listAnimatedItems);
		int pos = listAnimatedItemsAux.size();
		if(pos<objects.size()){
			for(int i=pos;i<objects.size();i++){
				listAnimatedItemsAux.add(false);
			}
		}
		listAnimatedItems = listAnimatedItemsAux;
	}

	public class WSGet extends AsyncTask<String, Integer, Void> {
		private ProgressBar pb;
		// Los tuits nuevos se añaden a la lista del adapter en el hilo principal
		private List<Tweet> nuevos = new ArrayList<Tweet>();

		public WSGet() {
			// When a fragment is given it must be a FragmentTwitter; its progress bar is shown
			// while the request runs and hidden afterwards.
			if(fragment!=null){
				pb = ((FragmentTwitter)fragment).getPb();
			}
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			if(pb!=null){
				pb.setVisibility(View.VISIBLE);
			}
		};
		
		protected Void doInBackground(String... paths) {
			Log.i("WSGET", "Noticias");
			
			// isEnd starts as true for every fetch and is cleared only if at least one tweet
			// carries the "Not" hashtag, so an empty, failed or untagged page stops further
			// paging.
			isEnd = true;
			Gson gson = new Gson();

			String res = TwitterController.getTwitterStream("ClubNoticiasDemo");
			Twitter twitterList = gson.fromJson(res, Twitter.class);

			// Responses with one tweet or none add nothing; otherwise the first tweet is dropped
			// and the id of the last one is passed to setIdMax before filtering.
			if(twitterList!=null && !twitterList.isEmpty() && twitterList.size()>1){
				twitterList.remove(0);
				TwitterController.setIdMax(twitterList.get(twitterList.size()-1).getId());
				
				for(Tweet tweet: twitterList){
					if(tweet!=null){
						if(tweet.getEntities()!=null){
							if(tweet.getEntities().getHashtags()!=null){
								List<TweetHashtag> hashtagList = tweet.getEntities().getHashtags();
								for(TweetHashtag hashtag:hashtagList){
									// Hashtag text is compared without the "#", and the break adds
									// each tweet at most once even if it carries the tag twice.
									if("Not".equals(hashtag.getText())){
										nuevos.add(tweet);
										isEnd = false;
										break;
									}
								}
							}
						}
					}
				}
			}

			return null;
		}

		protected void onPostExecute(Void feed) {
			if (objects != null) {
				// The new tweets are appended on the main thread, then notifyDataSetChanged
				// refreshes the list and extends the animation flags.
				objects.addAll(nuevos);
				loadNoticias();
			}
			if(pb!=null){
				pb.setVisibility(View.GONE);
			}
		}

	}
	
	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	private String getFechaParsed(String fecha) {

		String fechaParsed = "";
		SimpleDateFormat sd = null;
		sd = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy",
				Locale.ENGLISH);

		try {
			Date date = sd.parse(fecha);
			SimpleDateFormat sds = new SimpleDateFormat("dd.MM.yyyy");
			fechaParsed = sds.format(date).toUpperCase();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return fechaParsed;
	}
	
	private void loadNoticias() {
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		private EllipsizingTextView tvTitulo;
		private TextView tvFecha;
		private ImageView ivImg;
		private ImageButton ivNext;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

}
