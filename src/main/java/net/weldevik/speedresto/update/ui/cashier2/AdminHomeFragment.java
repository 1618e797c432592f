/*
 * Shows a grid of seven admin report shortcuts and opens the matching report screen when one is
 * tapped. setupGrid builds parallel label and icon arrays for GridMenuAdapter. The click handler
 * maps the tapped position to an activity class by that same index. Every screen except the daily
 * report is started with the restaurant id from the fragment arguments as the "id_resto" extra.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.GridMenuAdapter;
import net.weldevik.speedresto.update.ui.admin.CategoryReport;
import net.weldevik.speedresto.update.ui.admin.HomeAdminDailyReport;
import net.weldevik.speedresto.update.ui.admin.HomeAdminListCustomers;
import net.weldevik.speedresto.update.ui.admin.HomeAdminMonthlyReport;
import net.weldevik.speedresto.update.ui.admin.HomeAdminTimeReport;
import net.weldevik.speedresto.update.ui.admin.HomeAdminTopItemActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminWaitersReport;

public class AdminHomeFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from ARG_PARAM1 in onCreate; if no arguments were set it is null, and a null id_resto
     * extra is passed on.
     */
    private String restoId;

    public AdminHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory so the id is kept in the argument bundle, which the system restores when it
     * re-creates the fragment with the empty constructor.
     */
    public static AdminHomeFragment newInstance(String param1, String param2) {
        AdminHomeFragment fragment = new AdminHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            restoId = getArguments().getString(ARG_PARAM1);
            String param2 = getArguments().getString(ARG_PARAM2);
        }
    }
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_admin_home, container, false);

        setupGrid();

        return rootView;
    }

    private void setupGrid() {
        // Labels and icons are matched by index, and the position checks in the click handler rely
        // on the same order. Adding or moving an entry means changing all three together.
        String valuesString [] = {"Customers","Daily", "Top Items", "Monthly", "Timely", "Waiters", "Category Report"};

        int valuesDrawable [] = {R.drawable.ic_person_outline_black_24dp,R.drawable.ic_assignment_black_24dp,R.drawable.ic_shopping_basket_black_24dp,
                R.drawable.ic_event_black_24dp,R.drawable.ic_time,R.drawable.ic_group_black_24dp,R.drawable.ic_assignment_black_24dp};

        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
        GridMenuAdapter menuAdapter = new GridMenuAdapter(getActivity(),valuesString,valuesDrawable);
        gridView.setAdapter(menuAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent;

                // position is the tapped cell's index in the arrays above; for example, 3 is
                // "Monthly" and opens the monthly report.
                if(position == 0){
                    intent = new Intent(getActivity(), HomeAdminListCustomers.class);
                }
                else if(position == 1){
                    // The daily report is started at once and returns early, so it gets no
                    // id_resto extra.
                    intent = new Intent(getActivity(), HomeAdminDailyReport.class);
                    startActivity(intent);
                    return;
                }
                else if(position == 2){
                    intent = new Intent(getActivity(), HomeAdminTopItemActivity.class);
                }
                else if(position == 3){
                    intent = new Intent(getActivity(), HomeAdminMonthlyReport.class);
                }
                else if(position == 4){
                    intent = new Intent(getActivity(), HomeAdminTimeReport.class);
                }
                else if(position == 5){
                    intent = new Intent(getActivity(), HomeAdminWaitersReport.class);
                }
                else if(position == 6) {
                    intent = new Intent(getActivity(), CategoryReport.class);
                }
                else{
                    // Any position beyond the seven entries opens nothing.
                    return;
                }
                // Every branch that reaches this point has set intent, so the extra is always
                // added before starting.
                intent.putExtra("id_resto", restoId);
                startActivity(intent);
            }
        });
    }
}
