/*
 * Hosts a ViewPager whose pages are supplied by subclasses. onCreateView inflates the layout, and
 * setupTabs has loadPages fill a title-to-class-name map. It then wraps that map in a
 * TabsPagerAdapter on the child fragment manager, attaches the pager and calls onPostSetup.
 * Page-selection events are forwarded to registered PagerListeners. The listener list is created
 * in onCreate, while the adapter and pager exist only after onCreateView, so the methods that
 * touch them need the view to be created first.
 */
package com.privenex.taflib.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.custom.CustomFragment;

public class ViewPagerFragment extends CustomFragment implements
		ViewPager.OnPageChangeListener {
	/**
	 * Callback for code that needs the index of the page that just became selected.
	 */
	public static interface PagerListener{
		public void onPageSelected( int index );
	}
	
	private TabsPagerAdapter mTabsAdapter;
	private ViewPager mTabsPager;
	private WeakArrayList<PagerListener> mPagerListeners;
	
	public static String TAG = "ViewPagerFragment";
	
	private void init(){
		mPagerListeners = new WeakArrayList<PagerListener>();
	}
	
	private void initView( View root ){		
		setupTabs( root );
	}

	
	private void setupTabs( View root ){
		IndexedHashMap<String,String> pages = new IndexedHashMap<>();
		
		loadPages( pages );
		// The child fragment manager makes this fragment, not the activity, own the page
		// fragments.
		mTabsAdapter = new TabsPagerAdapter( getChildFragmentManager(), pages );
		
		mTabsPager = root.findViewById(R.id.pager);
		mTabsPager.setAdapter(mTabsAdapter);
		// Routes the pager's scroll and selection callbacks to this fragment, which forwards only
		// selections.
		mTabsPager.setOnPageChangeListener(this);
		
		// Runs after the adapter and pager are attached, so a subclass can safely call
		// setCurrentItem or setOffscreenPageLimit here.
		onPostSetup();
		
	}
	
	public void addListener( PagerListener listener ){
		mPagerListeners.addUnique(listener);
	}
	
	protected void addPage( String title, String pageFragClassName ){
	}
	
	/**
	 * Subclasses override this to put title-to-fragment-class-name entries into pages; the default
	 * adds none, which leaves the pager with zero pages.
	 */
	protected void loadPages(IndexedHashMap<String, String> pages ){
	}
	
	@Override
	protected boolean allowTracingCycles() {
		return false;
	}
	
	public void enableSaveState(boolean enable){
		mTabsAdapter.enableSaveState(enable);
	}
	
	@Override
	public String getClassTag() {
		return TAG;
	}
	
	protected int getPageCount(){
		return mTabsAdapter.getCount();
	}
	
	protected void onPostSetup(){};
	
	public void notifyOnPageSelectedListeners( int index ){
		for( PagerListener listener: mPagerListeners ){
			listener.onPageSelected(index);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View root = inflater.inflate(R.layout.fragment_main_pager, container, false);
		
		initView(root);
		return root;
	}
	

	@Override
	public void onDestroyView(){
		// Drawables in the view tree are unbound before the base class tears the view down.
		ViewHelper.unbindDrawables(getView());
		super.onDestroyView();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}


	/**
	 * Forwards the selected index to every registered PagerListener.
	 */
	@Override
	public void onPageSelected(int index) {
		notifyOnPageSelectedListeners(index);
	}	
	
	public void removeListener( PagerListener listener ){
		mPagerListeners.remove(listener);
	}
	
	public void setCurrentItem( int index ){
		mTabsPager.setCurrentItem(index);
	}
	
	public void setOffscreenPageLimit(int limit){
		mTabsPager.setOffscreenPageLimit(limit);
	}

}
