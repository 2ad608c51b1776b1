/*
 * Shows one about page from the intent's "page" extra, applying its text, font size, colours and
 * background image to the layout's views.
 */
package com.sydarix.appitise.activities.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarix.appitise.activities.BrandedBaseActivity;
import com.sydarix.appitise.models.about.AboutPage;
import com.sydarix.appitise.utils.DvaColor;
import com.elgin.appitise.R;

public class AboutPageActivity extends BrandedBaseActivity {
	private AboutPage page;

	/**
	 * Subclasses may return another layout; every view below is null-checked, so a layout may omit
	 * any of them.
	 */
	protected int getLayoutId() {
		return R.layout.about_page;
	}

	public final AboutPage getPage() {
		return page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayoutResource(getLayoutId());

		View aboutParent = findViewById(R.id.about_parent);
		TextView aboutText = (TextView) findViewById(R.id.about_us_text);
		ImageView aboutBg = (ImageView) findViewById(R.id.about_us_bg);
		View scrollBackground = findViewById(R.id.scroll_background);

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, since the bundle is used without a null check.
		page = (AboutPage) bundle.get("page");

		if (aboutText != null) {
			aboutText.setTextColor(DvaColor.withAlpha(255, page.getTextColor()));
			aboutText.setTextSize((float) page.getFontSize());
			aboutText.setText(page.getText());
		}
		// Only the scroll background uses the page's tint alpha; text and parent are fully opaque.
		if (scrollBackground != null) {
			scrollBackground.setBackgroundColor(DvaColor.withAlpha(page.getTintAlpha(),
					page.getTintColor()));
		}
		if (aboutParent != null) {
			aboutParent.setBackgroundColor(DvaColor.withAlpha(255, page.getTintColor()));
		}

		if (aboutBg != null) {
			aboutBg.setImageDrawable(page.getBackgroundDrawable());
		}
	}
}
