package com.zendator.connect.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zendator.connect.R;

/**
 * Slider item view that inflates the default layout and shows its image.
 */
public class DefaultSliderItemView extends SliderItemView{

	public DefaultSliderItemView(Context context) {
		super(context);
	}

	/**
	 * Inflates with a null parent and passes true, so the click handling and image loading in
	 * display run.
	 */
	@Override
	public View getView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default,null);
		ImageView target = v.findViewById(R.id.daimajia_slider_image);
		display(v,target,true);
		return v;
	}

}
