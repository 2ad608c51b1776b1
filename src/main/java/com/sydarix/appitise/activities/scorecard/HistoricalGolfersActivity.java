/*
 * Lists golfers from the cached history who are not in the current group; a tap makes the picked
 * one GolferManager's selected golfer and closes the screen. Each list row is a map holding the
 * Golfer under "row", which a custom ViewBinder turns into name and handicap text.
 */
package com.sydarix.appitise.activities.scorecard;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sydarix.appitise.activities.BrandedBaseListActivity;
import com.sydarix.appitise.models.course.scorecard.Golfer;
import com.sydarix.appitise.models.course.scorecard.GolferManager;
import com.elgin.appitise.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HistoricalGolfersActivity  extends BrandedBaseListActivity{

	private List golfers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayoutResource(R.layout.historical_golfer_list);
		
		List data = new ArrayList();
		
		// The copy keeps removals out of the cache, and remove matches current golfers by equals.
		golfers = new ArrayList(GolferManager.getInstance().getCachedGolfers());
		for( Golfer current : (List<Golfer>) GolferManager.getInstance().getGolfers() ){
			golfers.remove(current);
		}
		
		// With no golfers left a toast shows, but an empty adapter is still set below.
		if( golfers.size() == 0 ){
			Toast.makeText(this, "You have no golfers in your history. Go back to add them.", Toast.LENGTH_LONG).show();
		}
		
		for( Object obj : golfers ){
			Map row = new Hashtable();
			row.put( "row", obj );
			data.add(row);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.historical_golfer_list_row, new String[]{"row"}, new int[]{R.id.row_content});
		
		    adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
		        // data is the Golfer stored under "row"; returning true tells SimpleAdapter the
		        // view is bound, so it sets no text itself.
		        public boolean setViewValue(View view, Object data, String textRepresentation) {
		            final Golfer golfer = ((Golfer)data);
		        	TextView golferName = (TextView)view.findViewById(R.id.textViewName);
		            TextView text2 = (TextView)view.findViewById(R.id.textViewHcpInfo);
		            
		            golferName.setText(golfer.getFirstName());
		            text2.setText("HCP Index: " + golfer.getHandicap() + "  Course HCP: " + golfer.getPlayingHandicap());

		            return true;
		        }
		    });
		    
		    
		setListAdapter(adapter );
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes golfers directly because data was built from it in the same order.
		GolferManager.getInstance().setSelectedGolfer((Golfer)golfers.get(position));
		
		finish();
	}
}
