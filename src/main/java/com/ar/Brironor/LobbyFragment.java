/*
 * Lobby screen that shows the rooms sent by the server as a list and reports a tap on a joinable
 * room to the hosting activity. The host activity must implement LobbySelectRoomListener, which
 * onAttach checks. Each call to updateLobby rebuilds the list from a ';'-separated string and
 * replaces the adapter and click handler.
 */
package com.ar.Brironor;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LobbyFragment extends Fragment {

	public interface LobbySelectRoomListener {
        public void onRoomSelected(int position);
    }

	public LobbySelectRoomListener lobbyCallback;
	public ListView list;

	/**
	 * Fails early with a clear message if the host does not implement the listener, because row
	 * clicks are forwarded through lobbyCallback.
	 */
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  try {
		  lobbyCallback = (LobbySelectRoomListener) activity;
	  } catch (ClassCastException e) {
	      throw new ClassCastException(activity.toString()
	              + " must implement LobbySelectRoomListener");
	  }
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lobby_fragment, container, false);
	}

	/**
	 * Views are looked up through the activity, so the fragment must be attached and its layout
	 * shown; the loading panel is hidden on every call.
	 */
	public void updateLobby(String str) {
		// str is a flat list of name;players;type triples, e.g. "A;2;Open;B;4;Started" gives two
		// rows. An empty string gives no rows, and tokens past the last whole triple are left out.
		String[] rooms = str.split(";");
		getActivity().findViewById(R.id.loading_panel).setVisibility(View.GONE);
		list = (ListView) getActivity().findViewById(R.id.lobby_list);
		final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i + 2 < rooms.length; i+=3) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", rooms[i]);
			map.put("players", rooms[i+1]);
			map.put("type", rooms[i+2]);
			mylist.add(map);
		}
		SimpleAdapter mSchedule = new SimpleAdapter(getActivity(), mylist, R.layout.lobby_row, new String[] { "name", "players", "type" }, new int[] {
				R.id.room_name, R.id.room_players, R.id.room_type });
		list.setAdapter(mSchedule);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				view.setSelected(true);
				Log.i("Lobby Fragment", "Onclick item pos: " + pos + " id: "+ id);
				// Rooms whose type reads "Started", ignoring case and surrounding spaces, are not
				// forwarded; any other room sends its row position.
				if (mylist.get(pos).get("type").trim().equalsIgnoreCase("Started")) {
					System.out.println("x");
				} else {
					lobbyCallback.onRoomSelected(pos);
				}
			}
		});

	}

}
