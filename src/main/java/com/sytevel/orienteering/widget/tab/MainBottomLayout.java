/*
 * Shows a bottom bar of tab views and switches fragments in the activity's content area. addTab
 * inflates each tab's view through its Builder, tags the view with the tab tag and makes this
 * layout its click listener. A click with tag "run" goes only to the ActionListener; any other tag
 * runs show and then forwards the click position to that tab's listener. show builds one
 * FragmentTransaction in which the other tabs hide or detach their fragments and the chosen tab
 * adds, attaches or shows its own, stores the tag, then commits. addTab must run before any
 * selection, because show uses the activity that addTab stores.
 */
package com.sytevel.orienteering.widget.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.libstorage.ISharedPreference;
import com.sytevel.orienteering.widget.text.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class MainBottomLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Tabs kept in the order they were added; a position in this list is the index used by
     * setSelectedTab, getTabIndexByName and onTabClicked.
     */
    private List<Tab<?>> tabs = new ArrayList<Tab<?>>();
    private Tab<?> selectedTab;
    private FragmentActivity activity;
    /**
     * Stays 0 until show picks a tab other than the current one; a reselect leaves it unchanged.
     */
    private int selectedTabIndex;
    private ActionListener actionListener;

    /**
     * Matches against the fragment's tag, not mTag, and skips tabs whose fragment is still null.
     * Fragments are created on first selection, so a tab never selected yields -1 even when its
     * tag exists.
     */
    public int getTabIndexByName(String name){
        for (int i = 0; i < tabs.size(); i++) {
            Tab t = tabs.get(i);
            if(t != null && t.mFragment != null){
                String tabTag = t.mFragment.getTag();
                if(tabTag != null && tabTag.equals(name)){
                    return i;
                }
            }
        }
        return -1;
    }

    public void setSelectedTab(int index) {
        if(tabs != null && ! tabs.isEmpty()){
            // An out-of-range index falls back to the first tab: with 3 tabs, index 5 or -1
            // selects tab 0.
            if(index >= tabs.size() || index < 0){
                index = 0;
            }

            Tab selectTab = tabs.get(index);
            // Unlike a click, this path does not call showRedPoint, so the tab listener's
            // onTabClicked is not fired.
            show(selectTab.mTag, false);
        }


    }

    public MainBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTab(FragmentActivity activity, Tab<?> tab) {
        this.activity = activity;
        View tabView = tab.createView(this);
        tabView.setOnClickListener(this);
        tabView.setTag(tab.mTag);
        addView(tabView);
        tabs.add(tab);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag == null) {
            Lg.i("tag null");
            return;
        }
        // The "run" tab never becomes the selected tab and starts no fragment transaction.
        if ("run".equals(tag)) {
            if (actionListener != null) {
                actionListener.onClicked(tag);
            }
        } else {
            show(tag, false);
            showRedPoint(tag);
        }
    }

    private void show(String tag, boolean jumpRun) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // A reselect only forwards to the listener and leaves fragments as they are; the
        // preference is still rewritten and the empty transaction is still committed.
        if (selectedTab != null && tag.equals(selectedTab.mTag)) {
            selectedTab.onTabReselected(selectedTab, ft);
        } else {
            int index = 0;
            // Every non-matching tab is unselected, even one never shown; onTabUnselected skips
            // fragment work when it has no fragment but still resets that tab's view style.
            for (Tab<?> tab : tabs) {
                if (tab.mTag.equals(tag)) {
                    selectedTab = tab;
                    selectedTabIndex = index;
                } else {
                    tab.onTabUnselected(tab, ft);
                }
                index++;
            }
            // Requires tag to belong to an added tab; otherwise selectedTab keeps its previous
            // value.
            selectedTab.onTabSelected(selectedTab, ft);
        }

        // 主界面状态缓存
        ISharedPreference sharePref = ILibStorageContract.Factory
                .getSingleInstance().getSharedPreference(activity, "main");
        // getTag returns mTag, so the stored value is the tag of the tab now selected.
        sharePref.put("current_tab", selectedTab.getTag());

        // Allowing state loss lets a switch run after the activity has saved its state without
        // throwing; such a switch may be missing when that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Calls onTabClicked for each tab whose tag matches, passing that tab's own position in the
     * list.
     */
    private void showRedPoint(String tag) {
        int index = 0;
        for (Tab<?> tab : tabs) {
            if (tab.mTag.equals(tag)) {
                tab.onTabClicked(index);
            }
            index++;
        }
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    /**
     * just get the tab's tag associate with fragment
     */
    public String getSelectedTabName() {
        // Returns an empty string before any tab has been selected.
        if (selectedTab != null) {
            return selectedTab.mTag;
        }
        return "";
    }

    /**
     * Tab implements this and forwards each callback to an optional outer listener after its own
     * work, passing the same transaction so the listener can add steps before the commit.
     */
    public interface TabListener {

        void onTabSelected(Tab<?> tab, FragmentTransaction ft);

        void onTabUnselected(Tab<?> tab, FragmentTransaction ft);

        void onTabReselected(Tab<?> tab, FragmentTransaction ft);

        void onTabClicked(int index);
    }

    /**
     * the View object create by this Builder assigned click event and tab switch
     * the tab has state when it is selected and unselected
     * getRedPoint can look up a RedPoint View inside the tab view
     *
     */
    public static class Builder {
        /**
         * Both constructors overwrite this value, so it applies to no Builder.
         */
        private int layoutResId = R.layout.main_bottom_home_item;
        /**
         * True detaches an unselected fragment; false only hides it.
         */
        private boolean detach;
        /**
         * Holds the most recently created view; calling createView again replaces it, so the style
         * setters and red-point lookups act on the newest view.
         */
        private View root;

        public Builder(int layoutResId) {
            // The single-argument form selects the detach mode.
            this(layoutResId, true);
        }

        public Builder(int layoutResId, boolean detach) {
            this.layoutResId = layoutResId;
            this.detach = detach;
        }

        public View createView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent for its layout params but not attached; addTab adds it
            // to the bar.
            root = inflater.inflate(layoutResId, parent, false);

            setUnselectedRes();
            return root;
        }

        /**
         * Every root gets its activated flag cleared; text colours change only for a FontTextView
         * or a RelativeLayout holding exactly one TextView.
         */
        public void setUnselectedRes() {
            root.setActivated(false);
            if (root instanceof FontTextView) {
                ((FontTextView) root).setTextColor(root.getResources().getColor(R.color.home_light_dark_gray));
            } else if (root instanceof RelativeLayout) {
                if (((RelativeLayout) root).getChildCount() == 1
                         && ((RelativeLayout) root).getChildAt(0) instanceof TextView) {
                    root.setBackgroundColor(root.getResources().getColor(android.R.color.white));
                    ((TextView) ((RelativeLayout) root).getChildAt(0)).setTextColor(root.getResources().getColor(R.color.home_light_dark_gray));
                }
            }
        }

        /**
         * Mirror of setUnselectedRes: the single-TextView RelativeLayout gets a red background
         * with white text, a FontTextView gets red text.
         */
        public void setSelectedRes() {
            root.setActivated(true);
            if (root instanceof FontTextView) {
                ((FontTextView) root).setTextColor(root.getResources().getColor(R.color.bottom_status_red));
            } else if (root instanceof RelativeLayout) {
                if (((RelativeLayout) root).getChildCount() == 1
                        && ((RelativeLayout) root).getChildAt(0) instanceof TextView) {
                    root.setBackgroundColor(root.getResources().getColor(R.color.bottom_status_red));
                    ((TextView) ((RelativeLayout) root).getChildAt(0)).setTextColor(root.getResources().getColor(android.R.color.white));
                }
            }
        }

        /**
         * Returns null before createView has run; the cast throws ClassCastException when the view
         * with this id is not an ImageView.
         */
        public ImageView getRedPoint(int id) {
            if (root == null) {
                return null;
            }
            return (ImageView) root.findViewById(id);
        }

        public TextView getTextRedPoint(int id) {
            if (root == null) {
                return null;
            }
            return (TextView) root.findViewById(id);
        }
    }

    public static class Tab<T extends Fragment> implements TabListener {
        private Builder mBuilder;
        private int mContentId;
        private TabListener mListener;
        private Bundle mArgs;
        private Class<T> mClass;
        /**
         * Created lazily on first selection.
         */
        private Fragment mFragment;
        private FragmentActivity mActivity;
        /**
         * Used both as the tab view's tag and as the fragment manager tag.
         */
        private String mTag;

        public Tab(FragmentActivity activity, int contentId, String tag, Class<T> fragmentClass,
                   Bundle args, Builder builder, TabListener listener) {
            mActivity = activity;
            mContentId = contentId;
            mTag = tag;
            mClass = fragmentClass;
            mArgs = args;
            mBuilder = builder;
            mListener = listener;

            // A fragment left from an earlier instance is removed and dropped from this field, so
            // the first selection always instantiates a new fragment under the same tag.
            mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
            // A leftover fragment that is already detached is kept here, and the first selection
            // attaches it instead of creating a new one.
            if (mFragment != null && !mFragment.isDetached()) {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.remove(mFragment);
                ft.commitAllowingStateLoss();
                mFragment = null;
            }
        }

        public View createView(ViewGroup parent) {
            return mBuilder.createView(parent);
        }

        public ImageView getRedPoint1(int id) {
            if (mBuilder == null) {
                return null;
            }
            return mBuilder.getRedPoint(id);
        }
        /**
         * Red digit view: 返回 tab 中用作提示数字的 Text
         * @param id view id
         * @return the TextView, or null when there is no builder or view
         */
        public TextView getTextRedPoint(int id){
            if (mBuilder == null) {
                return null;
            }
            return mBuilder.getTextRedPoint(id);
        }

        @Override
        public void onTabSelected(Tab<?> tab, FragmentTransaction ft) {
            if (mFragment == null) {
                // On first selection the fragment is built from the class name and arguments and
                // added to the content container under mTag.
                mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
                ft.add(mContentId, mFragment, mTag);
            } else {
                // In hide mode a live fragment needs only show; attach runs in detach mode or when
                // a kept fragment is still detached.
                if (mBuilder.detach || mFragment.isDetached()) {
                    if (mFragment.isDetached()) {
                        Lg.i(mFragment.getTag() + "---mFragment.isDetached()"
                                + mFragment.isDetached());
                    }
                    ft.attach(mFragment);
                }
            }
            // Runs in every branch so a fragment hidden by an earlier unselect becomes visible
            // again.
            ft.show(mFragment);

            mBuilder.setSelectedRes();

            if (mListener != null) {
                mListener.onTabSelected(tab, ft);
            }
        }

        @Override
        public void onTabUnselected(Tab<?> tab, FragmentTransaction ft) {
            if (mFragment != null) {
                // Matches the Builder's mode: detach drops the fragment's view, hide keeps it.
                if (mBuilder.detach) {
                    ft.detach(mFragment);
                } else {
                    ft.hide(mFragment);
                }
            }
            mBuilder.setUnselectedRes();

            if (mListener != null) {
                mListener.onTabUnselected(tab, ft);
            }
        }

        @Override
        public void onTabReselected(Tab<?> tab, FragmentTransaction ft) {
            if (mListener != null) {
                mListener.onTabReselected(tab, ft);
            }
        }

        @Override
        public void onTabClicked(int index) {
            if (mListener != null) {
                mListener.onTabClicked(index);
            }
        }

        public String getTag() {
            return mTag;
        }
    }

    public interface ActionListener {

        void onClicked(String tag);
    }
}
