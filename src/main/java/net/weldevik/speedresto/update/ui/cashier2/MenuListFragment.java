package net.weldevik.speedresto.update.ui.cashier2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.admin.adapter.MenuAdapter;
import app.model2.MenuEntry;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

/**
 * One page of the menu pager: lists the menus of a single category id, or of all categories when
 * the id is empty.
 */
public class MenuListFragment extends Fragment  {


    private String categoryId;

    RecyclerView recyclerView;
    TextView emptyView;
    SpeedRestoDbHelper dbHelper;

    List<MenuEntry> menus = new ArrayList<>();

    View rootView;

    MenuAdapter adapter;

    boolean selfOrder = false;

    private String filter = "";

    int typeFilter = 0;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";


    /**
     * param2 is saved as the initial filter and param3 under ARG_PARAM4; nothing ever writes
     * ARG_PARAM3.
     */
    public static MenuListFragment newInstance(String param1, String param2, boolean param3) {
        MenuListFragment fragment = new MenuListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM4, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public MenuListFragment() {
        // Required empty public constructor
    }

    /**
     * When force is false the query runs only if the filter or type changed. When force is true it
     * always reloads, into the list the adapter holds.
     */
    public void updateMenus(String filter, int typeFilter, boolean force){
        // A page whose view is not made yet (a tab tapped more than two tabs away is selected
        // before the pager makes its page) loads its menus when the view is made.
        if(rootView == null){
            return;
        }

        if(!force){
            // Assumes both the argument and the stored filter are non-null; the stored one comes
            // from the arguments in onCreate.
            if(!filter.equals(this.filter) || this.typeFilter != typeFilter) {
                Log.e("inidia", filter);
                List<MenuEntry> data = dbHelper.getMenus(categoryId, typeFilter, filter);
                Log.e("inidia size", String.valueOf(data.size()));
                menus = data;

                showMenus();

                this.filter = filter;
                this.typeFilter = typeFilter;
            }
        }else{
            menus.clear();
            menus.addAll(dbHelper.getMenus(categoryId, typeFilter, filter));

            this.filter = filter;
            this.typeFilter = typeFilter;

            // Forced reloads before showMenus has built an adapter (the list was empty so far)
            // build the list as showMenus does.
            if(adapter == null){
                showMenus();
            }else{
                // menus is refilled in place, so the existing adapter holds the new rows.
                adapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Rebuilds the adapter on every call instead of updating it, so scroll position is lost
     * whenever the filter changes.
     */
    private void showMenus(){
        if(menus.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            final int spanCount = 3;

            // Self-order mode shows a three-column grid; the staff view uses a single-column list
            // with a different adapter style.
            if (selfOrder) {
                Log.e("self_order", "iya");

                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new MenuAdapter(getActivity(), menus, 1, 3);
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                adapter = new MenuAdapter(getActivity(), menus, 3, 1);
            }
            recyclerView.setAdapter(adapter);
            registerForContextMenu(recyclerView);

        }else{
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_PARAM1);
            filter = getArguments().getString(ARG_PARAM2);

            // The result is discarded; nothing ever puts ARG_PARAM3.
            getArguments().getInt(ARG_PARAM3);
            selfOrder = getArguments().getBoolean(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_menu_list, container, false);

        dbHelper = new SpeedRestoDbHelper(getActivity());
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        emptyView = (TextView)rootView.findViewById(R.id.tv_empty);

        // The first load always uses type 1, whatever type filter the parent holds.
        List<MenuEntry> data = dbHelper.getMenus(categoryId, 1, filter);

        menus = data;

        Log.e("inidia menu di fragment",String.valueOf(menus.size()));

        showMenus();

        return rootView;
    }


}
