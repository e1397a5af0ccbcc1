/*
 * Shows the stored call log as a list and opens the call screen for a tapped row. Each onResume
 * rereads all rows through DBHandlerCallLog, so calls stored while the fragment was paused appear
 * when it returns. loadCallLogs keeps the StoreCallLog list and builds a parallel list of string
 * maps that SimpleAdapter binds through FROM and TO. A tap maps its list position back to a number
 * by indexing the StoreCallLog list, so both lists must share one order.
 */
package com.renmevik.hdgold.calllog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.calllog.db.DBHandlerCallLog;
import com.renmevik.hdgold.calllog.utils.StoreCallLog;
import com.renmevik.hdgold.dialpad.CallActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored calls, newest first. Tapping one calls its number back.
 */
public class CallLogListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * FROM and TO pair by index: the map key at position i fills the view id at position i, so
     * "type" fills calllog_type.
     */
    private static final String[] FROM = {"name", "number", "type", "datetime", "duration"};
    private static final int[] TO = {R.id.calllog_name, R.id.calllog_number, R.id.calllog_type,
            R.id.calllog_datetime, R.id.calllog_duration};

    ListView callLogList;
    /**
     * Replaced on each load and kept in adapter row order, since onItemClick indexes it by list
     * position.
     */
    List<StoreCallLog> callLogs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calllog_list, container, false);
        callLogList = view.findViewById(R.id.calllog_list);
        callLogList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView refreshes the list every time the fragment
        // becomes visible again.
        loadCallLogs();
    }

    void loadCallLogs() {
        // A new helper per load; getAllCallLogs opens and closes the database itself.
        callLogs = new DBHandlerCallLog(getContext()).getAllCallLogs();
        List<Map<String, String>> rows = new ArrayList<>();
        for (StoreCallLog callLog : callLogs) {
            Map<String, String> row = new HashMap<>();
            row.put("name", callLog.getName());
            row.put("number", callLog.getNumber());
            row.put("type", callLog.getCallType());
            row.put("datetime", callLog.getDatetime());
            row.put("duration", callLog.getDuration());
            rows.add(row);
        }
        callLogList.setAdapter(new SimpleAdapter(getContext(), rows, R.layout.row_calllog, FROM, TO));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CallActivity.class);
        // Tapping the top row sends the number of the most recently inserted call.
        intent.putExtra("DialedNumber", callLogs.get(position).getNumber());
        startActivity(intent);
    }
}
