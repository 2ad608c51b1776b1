package com.sydarix.appitise.utils.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydarix.appitise.utils.img.ImgCache;
import com.elgin.appitise.R;

/**
 * A list row (news_item) with an image (wrap_layout_img) beside wrapped text
 * (wrap_layout_top_text). The image url is loaded through ImgCache.
 */
public class WrappingTextCell extends RelativeLayout implements ImgCache.Listener {
	private ImageView imageView;
	private TextView textView;

	public WrappingTextCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.wrap_layout_img);
		textView = (TextView) findViewById(R.id.wrap_layout_top_text);
	}

	/**
	 * Lines the text takes in this cell's text style at the given width in pixels.
	 */
	public int getLineCount(String text, int width) {
		return new StaticLayout(text, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineCount();
	}

	public void reset() {
		textView.setText("");
		imageView.setImageDrawable(null);
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	/**
	 * An empty url keeps the current image.
	 */
	public void setImage(String url) {
		if (url.length() == 0) {
			return;
		}
		Drawable d = ImgCache.getInstance().fetchImage(url, this);
		if (d != null) {
			imageView.setImageDrawable(d);
		}
	}

	@Override
	public void onDrawableLoaded(Drawable d) {
		if (d != null) {
			imageView.setImageDrawable(d);
		}
	}
}
