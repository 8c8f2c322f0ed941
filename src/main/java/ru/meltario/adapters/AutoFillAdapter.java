/*
 * Fills each row by matching names: every field of the row's tag object must be a view, and a
 * TextView or ImageView field is filled from the item's field of the same name, text through
 * String.valueOf and images through the activity's image downloader. A method declared on the
 * adapter's own class with a field's name becomes that view's click handler. Any reflection
 * failure, including a tag field that is not a view, surfaces as a RuntimeException.
 */
package ru.meltario.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import ru.meltario.BaseActivity;

/**
 * 
 * Адаптер, который автоматически заполняет элементы 
 *
 */
public class AutoFillAdapter<T,V>  extends BaseAdapter<T, V>{

	public AutoFillAdapter(BaseActivity activity,List<T> list, int layout) {
		super(activity,list,layout);
	}

	
	public void fillView(V tag,T item)
	{
		BaseActivity activity = (BaseActivity)getActivity();

		try{
			Field[] fields = tag.getClass().getDeclaredFields();
			for(final Field field:fields)
			{
				// the tag may hold only views
				if(!View.class.isAssignableFrom(field.getType()))
				{
					throw new Exception("Invalid tag"); 
				}
				if(TextView.class.isAssignableFrom(field.getType()))
				{
					for(Field sfield:item.getClass().getDeclaredFields())
					{
						if(sfield.getName().equals(field.getName()))
						{
							TextView textView = (TextView)field.get(tag);
							Object object = sfield.get(item);
							// A null item value leaves the view's text unchanged, so a recycled
							// row keeps the text it showed before.
							if(object!=null)
								textView.setText(String.valueOf(object));
						}
					}
				}
				else if(ImageView.class.isAssignableFrom(field.getType()))
				{
					for(Field sfield:item.getClass().getDeclaredFields())
					{
						if(sfield.getType().equals(String.class) &&  sfield.getName().equals(field.getName()))
						{
							ImageView imageView = (ImageView)field.get(tag);
							String object = (String)sfield.get(item);
							if(object!=null)
								activity.getImageDownloader().loadImage(object, imageView);
						}
					}
				}
				// A method of this adapter named like a tag field becomes that view's click
				// handler, called with the clicked view.
				for(final Method method :getClass().getDeclaredMethods())
				{
					if(method.getName().equals(field.getName()))
					{
						View view = (View)field.get(tag);
						// The item rides on the view's tag so the handler, which receives only the
						// view, can read it back with getTag().
						view.setTag(item);
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								try {
									method.invoke(AutoFillAdapter.this, view);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
								
							}
						});
						break;
					}
				}
				
			}
		}catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
}
