/*
 * Shows the menu as a tabbed pager with one MenuListFragment per category from the local database,
 * plus a leading "All Menu" page when menuMode is 1. setupViews reads the categories, shows the
 * add button in mode 1, builds the pages through setupPager and links the tabs to the pager. Tab
 * selection and updateData pass the current text filter and type filter to one page's updateMenus.
 * The menu editors are started for a result with request codes 11 to 14, and an OK result from any
 * of them rebuilds every page through reloadMenus.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.model2.MenuEntry;
import app.model2.Category;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.admin.HomeAdminMenuAddActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminMenuEditActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminMenuPromoActivity;
import net.weldevik.speedresto.update.ui.waiter.SelectMenu;

public class MenuPagerFragment extends Fragment {

    /**
     * Read from LoginPrefs in onCreateView; in the code shown it is only logged.
     */
    private String lastCheck;

    TabLayout tabLayout;

    ViewPager viewPager;

    View rootView;

    SpeedRestoDbHelper dbHelper;

    FloatingActionButton fabAddMenu;

    TextView emptyView;

    List<Category> menuCategories = new ArrayList<>();
    /**
     * Kept in the same order as the adapter's pages, so a tab position or the pager's current item
     * indexes straight into this list.
     */
    List<MenuListFragment> menuFragments = new ArrayList<>();

    boolean selfOrder = false;

    /**
     * Taken from the arguments. Value 1 adds the "All Menu" page and shows the add button; value 2
     * makes each tab selection report its position to the host activity.
     */
    int menuMode;

    int typeFilter = 0;

    private String categoryFilter = "";

    /**
     * param2 becomes categoryFilter, param3 menuMode, param4 typeFilter and param5 selfOrder, all
     * read back in onCreate under the same keys.
     */
    public static MenuPagerFragment newInstance(String param1, String param2, int param3, int param4, boolean param5) {
        MenuPagerFragment fragment = new MenuPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, param3);
        args.putInt(ARG_PARAM4, param4);
        args.putBoolean(ARG_PARAM5, param5);
        fragment.setArguments(args);
        return fragment;
    }

    private static class MenuPagerAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        public MenuPagerAdapter(FragmentManager fm) {
            // The adapter only returns fragments already built in setupPager; the count comes from
            // that list, so pages must be added before setAdapter.
            // A new adapter removes the pages of the one it replaces, so a reload shows fresh pages.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * With menuMode 1, page 0 is "All Menu", which uses an empty category id, so category i sits
     * at page i + 1; otherwise category i sits at page i. Every page starts with the current
     * categoryFilter and selfOrder.
     */
    private void setupPager(ViewPager viewPager) {
        MenuPagerAdapter adapter = new MenuPagerAdapter(getChildFragmentManager());
        // Cleared before refilling so menuFragments matches the new adapter's pages; stale entries
        // would shift every tab position onto an old fragment.
        menuFragments.clear();

        if(menuMode == 1) {
            MenuListFragment fragment = MenuListFragment.newInstance("", categoryFilter, selfOrder);
            adapter.addFragment(fragment,"All Menu");

            menuFragments.add(fragment);
        }

        for(int i=0;i<menuCategories.size();i++) {

            // The category's index, as a string, becomes the page's categoryId for
            // dbHelper.getMenus.
            MenuListFragment fragment = MenuListFragment.newInstance(String.valueOf(menuCategories.get(i).getIndex()), categoryFilter, selfOrder);
            adapter.addFragment(fragment, menuCategories.get(i).getLabel());

            menuFragments.add(fragment);
        }

        viewPager.setAdapter(adapter);
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    /**
     * Counts every menu using the same query the "All Menu" page makes: an empty category, type 1
     * and no text filter.
     */
    public int getMenuCount(){
        List<MenuEntry> data = dbHelper.getMenus("",1,"");
        return data.size();
    }

    /**
     * Runs after an editor returns OK; setupViews reads the categories again and installs a new
     * adapter, so added or removed categories get their own tabs.
     */
    public void reloadMenus(){
        menuCategories.clear();
        menuCategories = dbHelper.getCategories();

        List<MenuEntry> menu = dbHelper.getMenus("",1,"");

        Log.e("inidia menu size",String.valueOf(menu.size()));

        setupViews();
    }

    /**
     * Does nothing until onCreateView has set tabLayout. The index must be an existing tab
     * position.
     */
    public void selectTab(int index){
        if(tabLayout != null) {
            tabLayout.getTabAt(index).select();
        }
    }

    /**
     * Request code 11 routes the OK result to reloadMenus in onActivityResult.
     */
    public void openPromoEditor(MenuEntry menu){
        Intent intent = new Intent(getActivity(), HomeAdminMenuPromoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id_menu", menu.getId());
        bundle.putString("name", menu.getName());
        bundle.putInt("price_i", menu.getPrice());
        bundle.putString("path_photo", menu.getPhoto());
        bundle.putString("category", menu.getCategoryId());
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
    }


    /**
     * Needs rootView, dbHelper, tabLayout, fabAddMenu and emptyView already set, which
     * onCreateView does before calling it.
     */
    public void setupViews(){

        menuCategories = dbHelper.getCategories();
        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);

        if(menuMode == 1) {
            fabAddMenu.setVisibility(View.VISIBLE);
            fabAddMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Display add menu activity
                    Intent intent = new Intent(getActivity(), HomeAdminMenuAddActivity.class);
                    startActivityForResult(intent, 14);
                }
            });
        }

        // With no categories the pager is hidden and no adapter is set, so menuFragments stays
        // empty and updateData only stores the filter.
        if(menuCategories.size() != 0) {
            emptyView.setVisibility(View.GONE);

            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            // Keeps the pages within two positions of the current one built. A page farther away
            // has no view yet, and its updateMenus returns early; it loads when its view is made.
            viewPager.setOffscreenPageLimit(2);
            setupPager(viewPager);
            // Runs after setupPager has set the adapter, so the tabs are made from the adapter's
            // page titles.
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // In mode 2 the host activity must be a SelectMenu, or the cast fails.
                    if (menuMode == 2) {
                        ((SelectMenu) getActivity()).setCategoryIndex(tab.getPosition());
                    }

                    // force is false, so the page queries again only when categoryFilter or
                    // typeFilter differ from what it last loaded. A page that already shows the
                    // current filter keeps its rows.
                    menuFragments.get(tab.getPosition()).updateMenus(categoryFilter, typeFilter, false);

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });

        }else{
            emptyView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }


    }

    /**
     * Stores the new filters first, so tabs selected later pass them on. refresh is sent as
     * updateMenus' force flag, so true reloads the visible page even when the filters are
     * unchanged.
     */
    public void updateData(String newFilter, int type_filter, boolean refresh){
        Log.i("inidia","updating data");
        categoryFilter = newFilter;
        typeFilter = type_filter;


        // Needs setupViews to have filled menuFragments; with no categories there is no page.
        if (menuFragments.size() > 0) {
            // Only the visible page is updated now; other pages catch up when their tab is
            // selected.
            menuFragments.get(viewPager.getCurrentItem()).updateMenus(newFilter,type_filter,refresh);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK){
            // Codes 11 to 14 are the promo editor, the short editor, the full editor and the add
            // screen, as started in this class.
            if(requestCode == 12 || requestCode == 11 || requestCode == 13 || requestCode == 14){
                reloadMenus();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryFilter = getArguments().getString(ARG_PARAM2);
            menuMode = getArguments().getInt(ARG_PARAM3);

            getArguments().getString(ARG_PARAM1);
            typeFilter = getArguments().getInt(ARG_PARAM4);
            selfOrder = getArguments().getBoolean(ARG_PARAM5);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_menu,container,false);

        LoginPrefs loginPrefs = new LoginPrefs(getActivity());
        // Read here and only logged in the code shown.
        this.lastCheck = loginPrefs.getLastMenuUpdate();
        Log.e("inidia last check",lastCheck);

        tabLayout = (TabLayout)rootView.findViewById(R.id.tab);
        fabAddMenu = (FloatingActionButton) rootView.findViewById(R.id.fab_add_menu);
        emptyView = (TextView)rootView.findViewById(R.id.tv_empty);

        dbHelper = new SpeedRestoDbHelper(getActivity());

        // Called last, after every view and the database helper it uses are assigned.
        setupViews();

        return rootView;
    }

    /**
     * Sends the same extras as openMenuEditor but with type "2", and uses request code 13 so the
     * result also triggers a reload.
     */
    public void openMenuEditorFull(MenuEntry menu){
        Intent intent = new Intent(getActivity(), HomeAdminMenuEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "2");
        bundle.putInt("id_menu", menu.getId());
        bundle.putString("name", menu.getName());
        bundle.putInt("price_i", menu.getPrice());
        bundle.putString("path_photo", menu.getPhoto());
        bundle.putString("category", menu.getCategoryId());
        bundle.putString("status", menu.getAvailability());
        bundle.putString("description", menu.getDescription());
        bundle.putString("status_print", menu.getPrintStatus());
        intent.putExtras(bundle);
        startActivityForResult(intent, 13);
    }

    /**
     * Opens the editor with type "1"; request code 12 makes an OK result rebuild the pages.
     */
    public void openMenuEditor(MenuEntry menu){
        Intent intent = new Intent(getActivity(), HomeAdminMenuEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        bundle.putInt("id_menu", menu.getId());
        bundle.putString("name", menu.getName());
        bundle.putInt("price_i", menu.getPrice());
        bundle.putString("path_photo", menu.getPhoto());
        bundle.putString("category", menu.getCategoryId());
        bundle.putString("status", menu.getAvailability());
        bundle.putString("description", menu.getDescription());
        bundle.putString("status_print", menu.getPrintStatus());
        intent.putExtras(bundle);
        startActivityForResult(intent, 12);
    }

}
