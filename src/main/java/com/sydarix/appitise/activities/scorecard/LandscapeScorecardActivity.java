/*
 * Shows the selected course's scorecard in landscape as front-nine and back-nine pages of score
 * row views, lets the user tap a golfer cell and change that hole's score with plus and minus, and
 * can render a printable image to share. onCreate builds the rows through addPageRows and
 * addScoreRow, which register each row in scoreRows and make this activity its tap listener. onTap
 * keeps selection, tee and column in step across all rows and stores the hole and tee on the
 * course, and adjustScore writes into the selected golfer's score list. saveScorecardImage lays
 * out a separate offscreen view tree from the printed page definition, and shareScorecard sends
 * the resulting file.
 */
package com.sydarix.appitise.activities.scorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydarix.appitise.activities.scorecard.view.GolferRowView;
import com.sydarix.appitise.activities.scorecard.view.HoleHcpRow;
import com.sydarix.appitise.activities.scorecard.view.HoleNumberRowView;
import com.sydarix.appitise.activities.scorecard.view.ParRowView;
import com.sydarix.appitise.activities.scorecard.view.ScoreRowView;
import com.sydarix.appitise.activities.scorecard.view.ScoreRowView.OnTapListener;
import com.sydarix.appitise.activities.scorecard.view.TeeRowView;
import com.sydarix.appitise.activities.scorecard.view.VerificationRowView;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.GolfCourse;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.scorecard.Golfer;
import com.sydarix.appitise.models.course.scorecard.GolferManager;
import com.sydarix.appitise.models.course.scorecard.GolferScore;
import com.sydarix.appitise.models.course.scorecard.Scorecard;
import com.sydarix.appitise.models.course.scorecard.ScorecardCol;
import com.sydarix.appitise.models.course.scorecard.ScorecardPageDef;
import com.sydarix.appitise.models.course.scorecard.ScorecardRow;
import com.sydarix.appitise.utils.DvaColor;
import com.elgin.appitise.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LandscapeScorecardActivity extends Activity implements OnTapListener{

    private HorizontalScrollView scrollView;
    private GolfCourse course;
    private Scorecard scorecard;

    LinearLayout front9Page;
    LinearLayout back9Page;

    /**
     * Non-null only when the tapped row holds a golfer; together with selectedHole it decides
     * which buttons are enabled.
     */
    private GolferRowView selectedGolferRow;
	private GolfHole selectedHole;
	
	/**
	 * Every row on both pages, walked by onTap to keep selection and column in step.
	 */
	private List scoreRows;

	private Button plusButton;
	private Button minusButton;
	
	/**
	 * Each page gets eight rows: hole numbers, tee, par, four golfer slots and hole handicap,
	 * which is why onCreate divides the height by 8. Slots past the number of golfers get a null
	 * golfer and stay empty.
	 */
	private void addPageRows( ViewGroup container, ScorecardPageDef page, final int width, final int height ){
		addScoreRow(new HoleNumberRowView(this,page.getColumns()), container, width, height);
		addScoreRow(new TeeRowView(this,page.getColumns(), course.getDefaultTee()), container, width, height);
		addScoreRow(new ParRowView(this,page.getColumns()), container, width, height);
		
		for( int i = 0; i < 4; i ++ ){
			Golfer g = null;
			if( GolferManager.getInstance().getGolfers().size() > i ){
				g = (Golfer) GolferManager.getInstance().getGolfers().get(i);
			}
			
			addScoreRow(new GolferRowView(this,page.getColumns(), g), container, width, height);
		}
		
		addScoreRow(new HoleHcpRow(this,page.getColumns(), course.getDefaultTee()), container, width, height);
	}

	private void addScoreRow( ScoreRowView current, ViewGroup container, int width, int height ){

		// Column 0 means no hole; otherwise the course's remembered hole is highlighted, so
		// reopening the screen restores it.
		int defColumn = 0;
		if( course.getDefaultHole() != null ){
			defColumn = course.getDefaultHole().getNumber();
		}
		
		scoreRows.add(current);
		
		current.setSelectedColumn(defColumn);
		
		container.addView( current, width, height );
		current.setOnTapListener(this);
	}

	private void updateButtons(){

		// Minus is enabled whenever a golfer and a hole are selected; plus also needs the hole's
		// score below 10, so plus stops at 10.
		boolean enableMinus = ( selectedGolferRow != null && selectedHole != null );
		boolean enablePlus = enableMinus;
		
		if( enablePlus ){
			enablePlus = ( selectedGolferRow.getGolfer().getScore().getScore( selectedHole.getNumber()) < 10 );
		}
		
		plusButton.setEnabled( enablePlus );
		minusButton.setEnabled( enableMinus );
	}

	/**
	 * Builds the page offscreen at the printed page's pixel size, draws it and the overlay image
	 * into a bitmap, writes a PNG to external storage, registers it with the media store and
	 * returns a file URI; on a write failure it shows a toast and returns null.
	 */
	private Uri saveScorecardImage() {

		LinearLayout container = new LinearLayout(this);
		container.setDrawingCacheEnabled( true );
		container.setDrawingCacheQuality(LinearLayout.DRAWING_CACHE_QUALITY_HIGH);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(DvaColor.withAlpha(255, scorecard.getPrintedScorecard().getBackgroundColor()));
		container.setPadding(0, 0, 0, 0);

		int width = scorecard.getPrintedScorecard().getWidth();
		int height = scorecard.getPrintedScorecard().getHeight();

		int loc = 0;
		int margin = 0;

		for( ScorecardRow row : (List<ScorecardRow>) scorecard.getPrintedScorecard().getRows() ) {

			ScoreRowView rowView = null;
			ScorecardPageDef page = scorecard.getPrintedScorecard();

			// Tee and handicap rows use the course tee at the row's index, golfer rows past the
			// golfer count get a null golfer, and types 6, 7 and any unknown type get a plain
			// ScoreRowView.
			switch( row.getType() ) {

				case 1: // hole numbers
					rowView = new HoleNumberRowView(this, page.getColumns());
					break;

				case 2: // tee
					rowView = new TeeRowView(this, page.getColumns(), (CourseTee) course.getTees().get(row.getIndex()));
					break;

				case 3: // par
					rowView = new ParRowView(this, page.getColumns());
					break;

				case 4: // golfer
					Golfer g = null;
					if( row.getIndex() < GolferManager.getInstance().getGolfers().size() ){
						g = (Golfer) GolferManager.getInstance().getGolfers().get(row.getIndex());
					}
					rowView = new GolferRowView(this, page.getColumns(), g);
					break;

				case 5: // hole handicap
					rowView = new HoleHcpRow(this, page.getColumns(), (CourseTee) course.getTees().get(row.getIndex()));
					break;

				case 6:
					//TODO: make this work
				case 7:
					// not drawn yet: a plain row keeps its place on the page

			default:
				rowView = new ScoreRowView(this, page.getColumns());
				break;
			}
			
			rowView.setNameFontSize(17);
			rowView.setNumberFontSize(15);
			rowView.setPrinted(true);
			
			if( row.isLastRow() ){
				rowView.setThickBottom(true);
			}
			
			if( row.isThickTop() ){
				rowView.setThickTop(true);
			}
			
			if( row.getLabel() != null && row.getLabel().length() > 0 ){
				rowView.setCustomLabel(row.getLabel());
			}
			
			//spacing can be defined by x/y location on the page
			//or by refrencing the previous element of a and a distance from it
			if( row.getY() != 0 && row.getY() != loc + margin ){
				
				//create a padding view for locations
				container.addView( new View(this), width, row.getY() - ( loc + margin ));
				// With loc 0 and margin 40 after a first row 40 tall, a y of 100 pads 60 and sets
				// loc to 60; adding margin below brings loc to 100, the new row's top.
				loc = row.getY() - margin;
			
			}else if( row.getFromPrev() > margin ){
				// fromPrev counts from the top of the previous row: after a 40-tall row, a
				// fromPrev of 60 pads 20.
				container.addView( new View(this), width, row.getFromPrev() - margin);
				loc = loc + row.getFromPrev() - margin;
			}
			
			loc = loc + margin;
			
			// margin holds the previous row's height, and loc ends up at the top of the row being
			// added: rows of 40 and 30 give loc 40 when the second row is placed.
			margin = row.getHeight();

			container.addView( rowView, rowView.getTotalWidth(), row.getHeight() );
		}

		// Adding the last row's height gives the bottom of the rows, and the extra 70 reserves
		// room for the verification row.
		loc = loc + margin;
		
		loc = loc + 70;
		
		// For a 600 px page with rows ending at 480, loc is 550, so 50 px of padding puts the 70
		// px verification row at the bottom.
		if( loc < height ){
			//create a padding view so the page fills the required amount
			container.addView( new View(this), width, height-loc );
		}
		
		container.addView( new VerificationRowView(this, scorecard.getPrintedScorecard().getColumns(), scorecard.getPrintedScorecard().getVerificationLines()), width, 70);
		
		// The container is never attached to a window, so it needs an exact measure and layout
		// before it can draw.
		container.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		
		container.layout(0, 0, container.getMeasuredWidth(),
				container.getMeasuredHeight());

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		container.draw(c);

		Paint p = new Paint();
		p.setDither(true);
		p.setAntiAlias(true);

		// The overlay image is drawn after the rows so it sits on top at its offset; the cast
		// needs the image to be a BitmapDrawable.
		c.drawBitmap(((BitmapDrawable)scorecard.getPrintedScorecard().getImage()).getBitmap(),
				scorecard.getPrintedScorecard().getImageOffset().x,
				scorecard.getPrintedScorecard().getImageOffset().y,
				p);


		//TODO: make sure this is writable
		String filePath = Environment.getExternalStorageDirectory().toString();
		// The timestamp gives each save a new file name.
		String fileName = "Scorecard_" + System.currentTimeMillis() + ".png";
		File file = new File(filePath, fileName);
		try {

			OutputStream str = new FileOutputStream( file );
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, str);
			str.flush();
			str.close();

			MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), "scorecard", "scorecard");
			Uri contentUri = Uri.fromFile(file);

			return contentUri;

		} catch( FileNotFoundException fnfe ) {
			Log.e("scorecard", "failed to save scorecard", fnfe);
		} catch( IOException ioe ) {
			Log.e("scorecard", "failed to save scorecard", ioe);

		}

		Toast toast = Toast.makeText(this, "Failed to save image.  Please be sure you are not connected to USB.", Toast.LENGTH_LONG);
		toast.show();      

		return null;
	}
	
	/**
	 * Addresses are taken from each current golfer's last-name field, skipping null or empty
	 * values; with none it returns an empty array.
	 */
	private static String[] collectGolferEmails() {
		
		List emails = new ArrayList();
		
		for( Golfer g : (List<Golfer>) GolferManager.getInstance().getGolfers() ){
			if( g.getLastName() != null && g.getLastName().length() > 0 ){
				emails.add(g.getLastName());
			}
		}
		
		return (String[]) emails.toArray( new String[emails.size()]);
	}

	protected final void shareScorecard() {
    	
		Uri contentUri = saveScorecardImage();
		
		// When the image could not be saved no share intent is sent; saveScorecardImage has
		// already shown the failure toast.
		if( contentUri != null ){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			
            String[] emails = collectGolferEmails();
            if( emails != null && emails.length > 0 ){
            	intent.putExtra(Intent.EXTRA_EMAIL, emails);
            }
			
			intent.putExtra(Intent.EXTRA_SUBJECT, scorecard.getPrintedScorecard().getEmailSubject());
			intent.putExtra(Intent.EXTRA_TEXT, scorecard.getPrintedScorecard().getEmailBody());
			// The title joins the page's social message and the app's short URL on separate lines.
			intent.putExtra(Intent.EXTRA_TITLE, scorecard.getPrintedScorecard().getFbMessage() + "\n" + AppManager.getInstance().getShortUrl() );

			intent.putExtra(Intent.EXTRA_STREAM, contentUri );
			startActivity(Intent.createChooser(intent, "Send your scorecard using:"));
		}
    }

	/**
	 * Needs a selected golfer row and hole, which the enabled buttons ensure. A score of 0 counts
	 * as unscored, so the first press of either button sets it to par instead of applying change:
	 * a par-4 hole goes 0 to 4, then plus makes it 5. Hole numbers are 1-based and the lists
	 * 0-based.
	 */
	protected final void adjustScore( int change ){
		GolferScore score = selectedGolferRow.getGolfer().getScore();

		int holeNumber = selectedHole.getNumber();

		int existingScore = score.getScore(holeNumber);
		if( existingScore == 0 ){
			existingScore = AppManager.getInstance().getSelectedCourse().getHoles().get(holeNumber-1).getPar();
		}else{
			existingScore += change;
		}

		List l = score.getScores();

		// Writes straight into the list that getScores returns, then redraws only the selected
		// row.
		l.set( selectedHole.getNumber() -1, existingScore );

		selectedGolferRow.invalidate();

		updateButtons();
	}
	
	@Override
	public final void onTap(ScoreRowView row, ScorecardCol column) {

		// Selection is reset on each tap, so tapping a non-golfer row or an empty slot clears it
		// and disables both buttons.
		selectedGolferRow = null;
		selectedHole = null;
		CourseTee ct = null;
		if( GolferRowView.class.isAssignableFrom(row.getClass()) ){
			selectedGolferRow = (GolferRowView)row;
			if( selectedGolferRow.getGolfer() != null ){
				row.setSelected(true);
				ct = selectedGolferRow.getGolfer().getCourseTee();
				// Tapping a golfer switches the course's default tee to that golfer's tee, and the
				// loop below passes it to every row.
				course.setDefaultTee(ct);

			}else{
				selectedGolferRow = null;
			}
		}

		// A column with hole number 0 leaves selectedHole null, which also clears the course's
		// default hole below.
		int col = column.getHoleNumber();
		
		if( col != 0 ){
			selectedHole = course.getHoles().get(col - 1);
		}
		
		for( ScoreRowView srv : (List<ScoreRowView>)scoreRows ){
			
			if( ct != null ){
				srv.setTee(ct);
			}
			
			if( row != srv ){
				srv.setSelected(false);
			}

			// The same golfer has a row on both pages, so every row showing that golfer is
			// highlighted, not just the tapped one.
			if( selectedGolferRow != null && GolferRowView.class.isAssignableFrom(srv.getClass()) ){
				GolferRowView gr = ((GolferRowView)srv);

				if( gr.getGolfer() == selectedGolferRow.getGolfer() ){
					srv.setSelected(true);
				}
			}

			srv.setSelectedColumn(col);
			srv.invalidate();
		}
		
		course.setDefaultHole(selectedHole);

		updateButtons();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, as Android requires.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Remove notification bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.scroecard_view);

		scrollView = (HorizontalScrollView) this.findViewById(R.id.scroreScroll);
		front9Page = (LinearLayout) findViewById(R.id.front9page);
		back9Page = (LinearLayout) findViewById(R.id.back9page);

		course = AppManager.getInstance().getSelectedCourse();
		scorecard = course.getScorecard();
		
		LinearLayout scoreContainer = (LinearLayout) findViewById(R.id.scoreContainer);
		scoreContainer.setBackgroundColor( Color.WHITE );
		
		scoreRows = new ArrayList();
		
		Button share = (Button)findViewById(R.id.btnShare);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareScorecard();
			}
		});
		
		Button clear = (Button)findViewById(R.id.btnClear);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(LandscapeScorecardActivity.this)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle("Clear Scores")
			    .setMessage("Are you sure you want to clear your scores?")
			    .setPositiveButton("Yes, Clear", new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int which) {
			           
			        	for( Golfer g : (List<Golfer>) GolferManager.getInstance().getGolfers() ){
			        		g.resetScore();			
			        	}
			        	
			        	front9Page.invalidate();
			        	back9Page.invalidate();
			        }
			    })
			    .setNegativeButton("No", null)
			    .show();
				
			}
		});
		
		plusButton = (Button)findViewById(R.id.btnPlus);
		minusButton = (Button)findViewById(R.id.btnMinus);
		
		plusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adjustScore( 1 );
			}
		});
		
		minusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adjustScore( -1 );
				
			}
		});
		
		// Nothing is selected yet, so both buttons start disabled.
		updateButtons();

		// Sizing to the display comes first, because the widths read below depend on it.
		scorecard.fitToDisplay( this );
		
		// This row is built only to measure the page width, using the front nine's columns and the
		// back nine's when there is no front page.
		HoleNumberRowView hn = new HoleNumberRowView(this, (scorecard.getFront9() != null ? scorecard.getFront9() : scorecard.getBack9()).getColumns());
		
		final int width = hn.getTotalWidth();
		
		final int bottomHeight = AppManager.getInstance().dpToPx(77);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// For a 720 px display at density 2, 77 dp is 154 px, leaving 566, and 566 / 8 rounds down
		// to 70 px per row.
		int height = wm.getDefaultDisplay().getHeight() - bottomHeight;
		final int avgHeight = height / 8;
		
		if( scorecard.getFront9() != null ){
			addPageRows(front9Page, scorecard.getFront9(), width, avgHeight);
		}
		if( scorecard.getBack9() != null ){
			addPageRows(back9Page, scorecard.getBack9(), width, avgHeight);
		}
		
		scrollView.requestLayout();
		
		// The hint shows 2 s after creation, once the rows are on screen.
		getWindow().getDecorView().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(LandscapeScorecardActivity.this, "Tap a cell to set the score" , Toast.LENGTH_LONG);
				toast.show();
			}
		}, 2000);
	}
	

}
