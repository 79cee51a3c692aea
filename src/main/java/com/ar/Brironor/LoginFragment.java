/*
 * Gives the login screen the view inflated from the login_fragment layout.
 */
package com.ar.Brironor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoginFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With false, the fragment framework attaches the returned view to container itself.
		return inflater.inflate(R.layout.login_fragment, container, false);
	}

}
