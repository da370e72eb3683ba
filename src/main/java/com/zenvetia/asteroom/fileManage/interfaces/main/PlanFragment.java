/*
 * Gives the floor-plan tab a centred TextView with the no-material message, built in code without
 * a layout. The three mainPress methods accept the host's key, previous and edit calls and ignore
 * them.
 */
package com.zenvetia.asteroom.fileManage.interfaces.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetia.asteroom.R;

/**
 * The floor-plan tab. Nothing supplies floor plans, so it shows its empty state.
 */
public class PlanFragment extends Fragment
{
    public static PlanFragment newInstance()
    {
        return new PlanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView emptyTV = new TextView(getActivity());
        emptyTV.setGravity(Gravity.CENTER);
        emptyTV.setText(R.string.material_fragment_no_material);
        return emptyTV;
    }

    public void mainPressOnKeyDown(boolean isEdit)
    {
    }

    public void mainPressPrevious(boolean isEdit)
    {
    }

    public void mainPressEdit(boolean isEdit)
    {
    }
}
