/*
 * Shows a fixed placeholder layout as a fragment, with no state or behaviour beyond inflating that
 * layout.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.aphone.R;

public class BlankCardFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_blank_card, null);
	}
}
