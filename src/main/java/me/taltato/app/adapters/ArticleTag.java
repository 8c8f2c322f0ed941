/*
 * Holds the views of one article row for ArticlesAdapter to fill.
 */
package me.taltato.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ArticleTag {
    TextView name;
    ImageView image;
    View click;
}
