/*
 * Shows the fragment_bottom_drawer layout as a bottom sheet whose open_comments entry starts the
 * comment activity and then closes the sheet.
 */
package com.sydetia.rebuildbangbang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** The skin screen's bottom drawer; its entry opens the comments. */
public class MyBottomDrawerFragment extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bottom_drawer, container, false);
        // Dismissing after the activity starts means the sheet is gone when the user comes back.
        root.findViewById(R.id.open_comments).setOnClickListener(view -> {
            startActivity(new Intent(requireContext(), comment.class));
            dismiss();
        });
        return root;
    }
}
