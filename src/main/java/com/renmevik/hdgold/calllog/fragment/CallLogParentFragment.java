/*
 * Hosts the call-log list in a child fragment manager and publishes that manager and a fragment
 * stack through static fields for other code to reach. Each view creation resets the stack and
 * pushes the list fragment as its bottom entry. A list the child manager restored is reused
 * instead of adding a second one.
 */
package com.renmevik.hdgold.calllog.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmevik.hdgold.R;

import java.util.Stack;

/**
 * Tab 2. Holds the call-log screens in its own fragment stack, which MainActivity's Back pops.
 */
public class CallLogParentFragment extends Fragment {

    /**
     * Static, so it always points at the child manager of the most recently created view.
     */
    public static FragmentManager homeFragmentManager;
    public static Stack<Fragment> homeFragmentStack = new Stack<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calllog_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeFragmentManager = getChildFragmentManager();
        // A fresh stack on each view creation, so entries from an earlier view are not kept.
        homeFragmentStack = new Stack<>();
        // A restored child manager already holds the list.
        Fragment listFragment = homeFragmentManager.findFragmentById(R.id.calllog_container);
        if (listFragment == null) {
            listFragment = new CallLogListFragment();
            homeFragmentManager.beginTransaction().add(R.id.calllog_container, listFragment).commit();
        }
        // The list is the bottom entry whether it was just added or restored.
        homeFragmentStack.push(listFragment);
    }
}
