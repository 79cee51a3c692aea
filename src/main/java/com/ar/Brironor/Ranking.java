/*
 * Shows a ranking list built from the server text passed in the "message" extra. onCreate reads
 * that text and getRanking splits it into entries, takes a score and team names from each, picks a
 * position icon, and hands the rows to CustomListViewAdapter. The adapter inflates rank_row views
 * or reuses them through a ViewHolder kept in the view tag. Tapping a row only marks it selected
 * and logs its position.
 */
package com.ar.Brironor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Ranking extends Activity implements AdapterView.OnItemClickListener {
	public ListView list;
	ListView listView;
	List<RowItem> rowItems;
	public ScoreListener scoreCallback;
	
	public interface ScoreListener{
	    void onRankSelect(int rank);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking);

		// Get the ranking message from extras
        Bundle extras = getIntent().getExtras();
        String rank = extras.getString("message");
        
		getRanking(rank);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	//Function to show the rankings
	public void getRanking(String serverResponse) {
		// An empty response skips all parsing, so the list gets no adapter and stays empty.
		if (serverResponse.length() != 0) {
			String[] ranks = serverResponse.split(";");
			list = (ListView) findViewById(R.id.rank_list);
			rowItems = new ArrayList<RowItem>();
			
			int i = 0;
			while(i < ranks.length){
				int j = 0;
				String score = new String();
				// Each entry starts with the score, and every character before the first 'D' is
				// taken as the score text; an entry with no 'D' runs past its end and throws
				// StringIndexOutOfBoundsException.
				while (ranks[i].charAt(j)!='D'){
					score += ranks[i].charAt(j++);
				}
				//Get team from ranks message
				String[] players = ranks[i].substring(j,ranks[i].length()).replace("Document{{", "").replace("}}", "").split(",");
				String teamname = new String();
				for(int h=0;h<players.length;h++){
					String[] aux = players[h].trim().split("=");
					teamname+=aux[0]+" ";
				}
				
				System.out.println("score: " + score);
				
				int imgId = -1;
				//Get corresponding position icon
				switch(i){
					case 0:
						imgId = R.drawable.r1;
						break;
					case 1:
						imgId = R.drawable.r2;
						break;
					case 2:
						imgId = R.drawable.r3;
						break;
					default:
						imgId = R.drawable.r4;
				}
				RowItem item = new RowItem(imgId, teamname, score);
				rowItems.add(item);
				i++;
			}
			
			listView = (ListView) findViewById(R.id.rank_list);
			CustomListViewAdapter adapter = new CustomListViewAdapter(this,
					R.layout.rank_row, rowItems);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

	}
	
	/**
	 * Class to handle the listView for titles and score
	 */
	public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

		Context context;

		public CustomListViewAdapter(Context context, int resourceId,
				List<RowItem> items) {
			super(context, resourceId, items);
			this.context = context;
		}

		/*private view holder class*/
		private class ViewHolder {
			ImageView imageView;
			TextView txtName;
			TextView txtScore;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			RowItem rowItem = getItem(position);

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// A null convertView means there is no row to recycle, so one is inflated and its
			// child views are cached in a holder set as its tag; a recycled row reuses that holder
			// instead of looking the views up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rank_row, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.rank_img);
				holder.txtName = (TextView) convertView.findViewById(R.id.rank);
				holder.txtScore = (TextView) convertView.findViewById(R.id.score);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.txtName.setText(rowItem.name);
			holder.txtScore.setText(rowItem.score);
			holder.imageView.setImageResource(rowItem.imageId);
			return convertView;
		}
	}
	public class RowItem {
		public int imageId;
		public String name, score;
		
		public RowItem(int imageId, String name, String score){
			this.imageId = imageId;
			this.name = name;
			this.score = score;
		}
		
	}
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing else happens on a tap; the position is only highlighted and printed.
        view.setSelected(true);
        System.out.println("Rankings: " + position);
    }
}
