/*
 * Binds Article items to item_article rows. Each row shows the article's name and an image loaded
 * through the host activity's image downloader. A tap logs an event carrying the article URL, then
 * opens that URL with an open-link intent.
 */
package me.taltato.app.adapters;

import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taltato.app.MedActivity;
import me.taltato.app.R;
import me.taltato.app.models.Article;

import ru.meltario.Utils;
import ru.meltario.adapters.BaseAdapter;

public class ArticlesAdapter extends BaseAdapter<Article,ArticleTag> {
	private MedActivity activity;
	public ArticlesAdapter(MedActivity activity, List<Article> data) {
		super(activity,data,R.layout.item_article);
		this.activity = activity;
	}


	public void fillView(ArticleTag v, final Article data) {
		v.name.setText(data.getName());
		// The data object is captured final so the click listener below can still read it after
		// binding.
		activity.getImageDownloader().loadImage(data.getImage(),v.image);
		v.click.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				Map<String,String> params = new HashMap<String, String>();
				params.put("URL",data.getUrl());
				activity.logEvent("Перешел по на статью: "+data.getName()+" ",params);
				Utils.sendOpenLinkIntent(activity,data.getUrl());
			}
		});
	}
	
}
