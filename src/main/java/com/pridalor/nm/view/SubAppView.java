/*
 * Builds a sub-screen with an auto-sliding banner pager, a slide-out left menu and a bottom
 * toolbar, all configured from JSON held in Globals. onCreateView inflates the layout and loads
 * banners through initBanner, then setLayout5 builds the left-menu rows and toolbar slots from the
 * "subapp" menu object, which sits under "bottomButton" when that key exists. Every menu row and
 * toolbar slot stores "action|||subaction" as its view tag. On touch-up that tag is split and
 * passed to menuCB, which closes the menu and then either acts directly or pushes a fragment
 * through FragmentUtil. onResume sizes the banner area and starts the slide chain on handler,
 * onPause stops it, and a local broadcast rebuilds the banner list.
 */
package com.pridalor.nm.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubAppView extends ExtFragment {
	/**
	 * The menu ScrollView is assigned only in openLeftMenu. closeLeftMenu uses it only after an
	 * open, because its isLeftMenuClosed guard lets it run only then.
	 */
	private ScrollView mLeftSideLayout;
	private RelativeLayout mRightSideLayout;
	/**
	 * Pixel width of the left menu. It stays 0 until the global-layout listener in setLayout5
	 * measures the rows, and openLeftMenu and closeLeftMenu slide by this amount.
	 */
	private int leftMenuWidth = 0;
	/**
	 * Guards closeLeftMenu so repeated closes do nothing. openLeftMenu sets it false and
	 * closeLeftMenu sets it back to true.
	 */
	private Boolean isLeftMenuClosed = true;
	/**
	 * Dimming view that openLeftMenu adds over the main area; closeLeftMenu hides it.
	 */
	private View mMenuCover;
	
	private ViewPager mBannerViewPager;
	private CirclePageIndicator mIndicator;
	private ImageViewPagerAdapter mBannerAdapter;
	private RelativeLayout mRlBanners;
	/**
	 * Badge found by the id alert_bubble after the menu is built; see the comment before its
	 * assignment.
	 */
	private TextView mAlertBadge;
	/**
	 * Alert badge added to a toolbar slot whose action starts with "alert"; it stays null when no
	 * such slot exists.
	 */
	private TextView mToolbarAlertBadge;
	private View mBannerTop;
	private View mBannerBottom;
	private View mBannerOffset;
	
	/**
	 * Banners of the type initBanner keeps. The pager adapter, the slide runnable and onResume all
	 * read this list, and initBanner replaces it with a new instance.
	 */
	private List<Banner> mBannersList = new ArrayList<Banner>();
	
	private Handler handler = new Handler();
    /**
     * Self-reposting slide step that bounces between the ends, so with three banners the pages go
     * 0, 1, 2, 1, 0, 1 and so on. It reposts only while there are at least two banners, so with
     * zero or one the chain stops after its first run.
     */
    private Runnable runnable = new Runnable() {
    	int position = 0;
    	int goingRight = 1;
        @Override
        public void run() {
            if (mBannersList.size() > 1) {
            	
            	// Starts from the pager's current page, so a manual swipe changes where the bounce
            	// continues from; the direction flag is kept.
            	position = mBannerViewPager.getCurrentItem();
            	
            	if(goingRight == 1)
            	{
            		if (position < mBannersList.size() - 1)
            			position++;
            		else // At last slide
            		{
            			goingRight = 0; // then go left
            			position--;
            		}
            	}
            	else
            	{
            		if(position == 0)
            		{
            			goingRight = 1; // Then go right
            			position++;
            		}
            		else
            			position--;
            	}
            	mBannerViewPager.setCurrentItem(position, true);

                int delayTime = 10000;

                // The wait before the next step comes from the banner just shown, e.g.
                // mAutoSlideDelaySec 5 gives 5000 ms.
                if(mBannersList.size() != 0)
                	delayTime = (mBannersList.get(position).mAutoSlideDelaySec) * 1000;

            	handler.postDelayed(runnable, delayTime);
            }

        }
     };
     


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    	 super.onCreateView(inflater, container,savedInstanceState);
         
        // Inflated without attaching. The menu builders below look views up in parentView, so it
        // must be set before initBanner and setLayout5 run.
        parentView = inflater.inflate(R.layout.submainview, container, false);
		// Reset here so that a recreated view starts with the menu treated as closed and
		// unmeasured.
		isLeftMenuClosed = true;
		leftMenuWidth = 0;

		mRightSideLayout = (RelativeLayout) parentView.findViewById(R.id.mainViewRL);
        
        mBannerViewPager = (ViewPager) parentView.findViewById(R.id.sub_view_pager);
        mRlBanners = (RelativeLayout) parentView.findViewById(R.id.subBannerRL);
        // Banner pages are child fragments of this fragment, produced by the adapter declared at
        // the end of this class.
        mBannerAdapter = new ImageViewPagerAdapter(getChildFragmentManager());
        mBannerViewPager.setAdapter(mBannerAdapter);
        mIndicator = (CirclePageIndicator) parentView.findViewById(R.id.sub_indicator);
        mBannerTop = parentView.findViewById(R.id.subBannerTop);
        mBannerBottom = parentView.findViewById(R.id.subBannerBottom);
        mBannerOffset = parentView.findViewById(R.id.subBannerOffset);

        // Banner type 0 is the only type this screen shows, and the broadcast receiver reloads
        // with the same value.
        initBanner(0);

		try {
			JSONArray menuJA;
			// The menu array is read from under "bottomButton" when that entry exists, else from
			// the top-level "subapp" entry; setLayout5 repeats this choice for the toolbar's
			// "main" array.
			if(Globals.hasAppMenusObjectForKey("bottomButton"))
				menuJA = Globals.getAppMenusObjectForKey("bottomButton").getJSONObject("subapp").getJSONArray("menu");
			else
				menuJA = Globals.getAppMenusObjectForKey("subapp").getJSONArray("menu");

			setLayout5(menuJA, parentView);
			
		} catch (JSONException e) {
			// On a JSON failure here setLayout5 is not called, so the left menu and toolbar are
			// not built and no alert badge is found.
			Log.e("Json", e.getMessage());
		}


		Button btn1 = (Button) parentView.findViewById(R.id.ButtonTouchLogout);
		if (btn1 != null) {
			// The button is hidden only for a prospect when the AllowProspectLogout resource is
			// false. Otherwise its touch-up opens the left menu.
			if ((!getResources().getBoolean(R.bool.AllowProspectLogout))
					&& (Globals.appMode == Types.RoleType.PROSPECT) ) {
				btn1.setVisibility(View.INVISIBLE);
			} else {
		        btn1.setOnTouchListener(new OnOneTouchListener() {
					@Override
					public boolean onOneTouchDown(View view, MotionEvent event) {
						return true;
					}
					
					@Override
					public boolean onOneTouchUp(View view, MotionEvent event) {

						openLeftMenu();
						
						return true;
					}
				});
			}
		}

		TextView userNameTV = (TextView) parentView.findViewById(R.id.TextViewUserId);
		userNameTV.setText(Globals.userName);

        // Each local broadcast with this action rebuilds the banner list. The receiver is
        // unregistered in onDestroyView.
        IntentFilter iff = new IntentFilter("MSG_NEW_BANNER_INTENT");
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgNewBanner, iff);

        return parentView;
    }
  
	@Override	
    public void onResume() {
        super.onResume();

        // The first step waits for the first banner's delay, or 10000 ms when there are no
        // banners.
        int delayTime = 10000;
        if(mBannersList.size() != 0) {
			delayTime = (mBannersList.get(0).mAutoSlideDelaySec) * 1000;
		}
    	handler.postDelayed(runnable, delayTime);

    	// The page indicator is bound to the pager only when there are banners; otherwise it is
    	// removed from the layout.
    	if (mBannersList.size() == 0) {
    		mIndicator.setVisibility(View.GONE);
    	} else {
    		mIndicator.setViewPager(mBannerViewPager);
    	}

        // If there are banner(s), set the height of the banner area to match the banner height defined in JSON record.
        // Otherwise, set the banner height(s) and line height(s) to 0.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlBanners.getLayoutParams();
        if (mBannersList.size() > 0) {
            mRlBanners.setVisibility(View.VISIBLE);
            Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
            int displayWidth = Lib.getWidth(display);
            if (mBannersList.get(0).mBannerWidth != 0) {
                // Height keeps the banner's aspect ratio at full display width. For example, width
                // 1080 and a 640 by 200 banner give 1080*200/640 = 337 px after integer division.
                // A zero banner width leaves the layout height as it was.
                lp.height = displayWidth * mBannersList.get(0).mBannerHeight / mBannersList.get(0).mBannerWidth;
            }
        } else {
            mRlBanners.setVisibility(View.INVISIBLE);
            lp.height = 0;
        }

        // If there is a top border line defined in JSON record, adjust the height and color of the top line.
        // Otherwise, set the height of the top line to 0 to make it hidden.
        if (mBannersList.size() > 0 && mBannersList.get(0).mBorderLineTop == 1) {
            mBannerTop.setVisibility(View.VISIBLE);
            // The color list holds red, green and blue as integers, each formatted as two hex
            // digits, e.g. 255, 128, 0 gives "#ff8000".
            String hexColor = String.format("#%02x%02x%02x", mBannersList.get(0).mBorderLineTopColor.get(0), mBannersList.get(0).mBorderLineTopColor.get(1), mBannersList.get(0).mBorderLineTopColor.get(2));
            mBannerTop.setBackgroundColor(Color.parseColor(hexColor));
            mBannerTop.getLayoutParams().height = Lib.convertDpToPixel(getActivity(), 5);
            mBannerTop.requestLayout();
        } else {
            mBannerTop.setVisibility(View.INVISIBLE);
            // Zero height, not only INVISIBLE, so the hidden line takes no space.
            mBannerTop.getLayoutParams().height = 0;
            mBannerTop.requestLayout();
        }

        if (mBannersList.size() > 0 && mBannersList.get(0).mBorderLineBottom == 1) {
            mBannerBottom.setVisibility(View.VISIBLE);
            String hexColor = String.format("#%02x%02x%02x", mBannersList.get(0).mBorderLineBottomColor.get(0), mBannersList.get(0).mBorderLineBottomColor.get(1), mBannersList.get(0).mBorderLineBottomColor.get(2));
            mBannerBottom.setBackgroundColor(Color.parseColor(hexColor));
            mBannerBottom.getLayoutParams().height = Lib.convertDpToPixel(getActivity(), 5);
            mBannerBottom.requestLayout();
        } else {
            mBannerBottom.setVisibility(View.INVISIBLE);
            mBannerBottom.getLayoutParams().height = 0;
            mBannerBottom.requestLayout();
        }

        if (mBannersList.size() > 0) {
            // The offset spacer collapses to zero height whenever banners exist.
            mBannerOffset.getLayoutParams().height = Lib.convertDpToPixel(getActivity(), 0);
            mBannerOffset.requestLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slide chain that onResume starts, so each resume runs one chain.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the registration made in onCreateView.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(onMsgNewBanner);
    }


    /**
     * Parses Globals.bannersArrayStr and keeps the rows whose mBannerType equals bannerType, then
     * tells the pager that the data changed.
     */
    public void initBanner(int bannerType) {
    	try{
    		JSONArray bArray = new JSONArray(Globals.bannersArrayStr);
    		// A new list is assigned before the loop. If a row fails to parse, the list keeps the
    		// rows read so far and notifyDataSetChanged is skipped.
    		mBannersList = new ArrayList<Banner>();
    		for(int i = 0 ; i< bArray.length() ; i++){
    			JSONObject row = bArray.getJSONObject(i);
    			Banner banner = new Banner(row);
    			if (banner.mBannerType == bannerType)
    				mBannersList.add(banner);
    		}
            
            mBannerAdapter.notifyDataSetChanged();
    	} catch(Exception e){
    		Log.e("Json", e.getMessage());
    	}
    }


	private BroadcastReceiver onMsgNewBanner = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            // Reloads only the list; the slide chain and the banner sizing done in onResume are
            // not rerun here.
            initBanner(0);
		}
	};

	/**
	 * Builds the left-menu rows from menus, adds a filler row and measures the menu width after
	 * layout. It then fills up to five bottom toolbar slots from the "main" array and wires the
	 * alert badge.
	 */
	public void setLayout5(JSONArray menus, View menuV) {
		
		try {
			for (int i = 0; i < menus.length(); i++) {
		       JSONObject menu = menus.getJSONObject(i);
			   // Rows are appended to leftMenuLL in array order, before the filler row.
			   CreateMenuItem (menu);
			}		
			
			CreateMenuItemBottom();

			final LinearLayout menuLl = (LinearLayout) menuV.findViewById(R.id.leftMenuLL);
			// Width can be measured only after layout. So this runs on the first global layout and
			// then removes itself, which fixes leftMenuWidth once.
			menuLl.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@SuppressWarnings("deprecation")
						public void onGlobalLayout() {
							
							int maxRowWidth = 0;
							
							int childcount = menuLl.getChildCount();
							for (int i=0; i<childcount; i++){
								View v = menuLl.getChildAt(i);
								// The exact class checks count only row RelativeLayouts and their
								// plain ImageView and TextView children, bubbles included. Each
								// counted child adds its width plus 20 dp plus its start margin
								// (10 dp below API 17), and the widest row sets the menu width.
								// Separator and filler Views are skipped, so the filler row counts
								// as 0.
								if(v.getClass() == RelativeLayout.class){
									int rowWidth = 0;
									int childcount1 = ((RelativeLayout)v).getChildCount();
									for (int j=0; j<childcount1; j++){
										View v1 = ((RelativeLayout)v).getChildAt(j);
										if(v1.getClass() == ImageView.class || v1.getClass() == TextView.class){
											rowWidth += v1.getWidth();
											ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v1.getLayoutParams();
											int marginStart = 0;
											if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
												marginStart = lp.getMarginStart();
											}else{
												marginStart = Lib.convertDpToPixel(getActivity(), 10);
											}
											rowWidth += (Lib.convertDpToPixel(getActivity(), 20) + marginStart);
										}
									}
									if(rowWidth > maxRowWidth){
										maxRowWidth = rowWidth;
									}
								}
							}
							
							leftMenuWidth = maxRowWidth;
											
							ScrollView sv = (ScrollView) menuV.findViewById(R.id.leftMenu);
							// The ScrollView is given exactly the widest row's width.
							sv.getLayoutParams().width = leftMenuWidth;

							menuLl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});

			
			
			
			JSONArray mainA;
			if(Globals.hasAppMenusObjectForKey("bottomButton"))
			{
				JSONObject appMenus = Globals.getAppMenusObjectForKey("bottomButton");
				mainA = appMenus.getJSONObject("subapp").getJSONArray("main");
			}
			else
			{
				mainA = Globals.getAppMenusObjectForKey("subapp").getJSONArray("main");
			}
			
			for (int i = 0; i < mainA.length(); i++) {
			       JSONObject main = mainA.getJSONObject(i);
			       int resourceIV;
			       int resourceTV;
			       int resourceRL; //RelativeLayout
			       // The array index picks the toolbar slot: indexes 1 to 4 go to slots 2 to 5,
			       // while index 0 and anything above 4 fall to slot 1.
			       switch (i) {
			       case 1:
					       resourceIV = R.id.bottomToolbarIV2;
					       resourceTV = R.id.bottomToolbarTV2;
					       resourceRL = R.id.bottomToolbarRL2;
						   break;
			       case 2:
					       resourceIV = R.id.bottomToolbarIV3;
					       resourceTV = R.id.bottomToolbarTV3;
					       resourceRL = R.id.bottomToolbarRL3;
						   break;
			       case 3:
					       resourceIV = R.id.bottomToolbarIV4;
					       resourceTV = R.id.bottomToolbarTV4;
					       resourceRL = R.id.bottomToolbarRL4;
						   break;
			       case 4:
					       resourceIV = R.id.bottomToolbarIV5;
					       resourceTV = R.id.bottomToolbarTV5;
					       resourceRL = R.id.bottomToolbarRL5;
						   break;
			       default:
					       resourceIV = R.id.bottomToolbarIV1;
					       resourceTV = R.id.bottomToolbarTV1;
					       resourceRL = R.id.bottomToolbarRL1;
						   break;
			           }

				   String action = main.getString("action");
				   String subaction = "";
				   if (main.has("subaction"))
				       subaction = main.getString("subaction");

				   TextView tv = (TextView) parentView.findViewById(resourceTV);
				   tv.setText(getMenuLbl(main.getJSONObject("label")));
				   // The label, icon and slot layout carry the same tag, so a touch on any of them
				   // runs the same action.
				   tv.setTag(action+"|||"+subaction);
				   
				   ImageView iv = (ImageView) parentView.findViewById(resourceIV);
				   
				   String imageS = main.getString("icon");
				   // Strips the extension to get a drawable name, e.g. "home.png" becomes "home".
				   // The icon must contain a dot, otherwise substring throws.
				   imageS = imageS.substring(0, imageS.lastIndexOf('.'));

				   // getIdentifier returns 0 when no drawable has that name.
				   int imageResourceId =  getResources().getIdentifier(imageS, "drawable", getContext().getPackageName());
				   
				   iv.setImageResource(imageResourceId);
				   iv.setTag(action+"|||"+subaction);
				   
				   RelativeLayout rl = (RelativeLayout) parentView.findViewById(resourceRL);
				   rl.setTag(action+"|||"+subaction);

				   OnOneTouchListener listener = new OnOneTouchListener() {
						@Override
						public boolean onOneTouchDown(View view, MotionEvent event) {
							if (view instanceof RelativeLayout) {
								view.setBackgroundColor(getResources().getColor(R.color.menuBtnColorDarkerPressed));
							}
							return true;
						}
						
						@Override
						public boolean onOneTouchUp(View view, MotionEvent event) {
							if (view instanceof RelativeLayout) {
								view.setBackgroundColor(Color.TRANSPARENT);
							}
							// The pattern is a character class, so any run of '|' splits.
							// "videos|||7" gives videos and 7, while "logout|||" gives only logout
							// because trailing empty parts are dropped, leaving subAction null.
							String[] strArray = ((String)view.getTag()).split("[|||]+");
							String action = strArray[0];
							String subAction = null;
							if (strArray.length > 1)
								subAction = strArray[1];
						// Toolbar actions pass no options or title, unlike left-menu rows.
						menuCB(action, subAction, null, null);

							return true;
						}
					};
					
					rl.setOnTouchListener(listener);
					tv.setOnTouchListener(listener);
					iv.setOnTouchListener(listener);

					// Only the last alert slot is kept in mToolbarAlertBadge. It starts hidden
					// until showAlertBadgeCount sees a nonzero count.
					if (action.startsWith("alert")) {
						Typeface font = Typeface.createFromAsset(getActivity()
								.getAssets(), getActivity().getString(
								R.string.DefaultFont));

						TextView alertTV = new TextView(getContext());
						alertTV.setId(R.id.alert_bubble);
						alertTV.setText("0");
						alertTV.setTextColor(Color.WHITE);
						alertTV.setTypeface(font, Typeface.NORMAL);
						alertTV.setTextSize(12);
						alertTV.setBackgroundResource(R.drawable.bubble_notification);
						alertTV.setGravity(Gravity.CENTER);
						alertTV.setVisibility(View.INVISIBLE);

						RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						parms.setMargins(0, 0, 0, 0);
						parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						rl.addView(alertTV, parms);
						mToolbarAlertBadge = alertTV;

					}
			}
			// The column lines and the row separator are shown only when the ShowMainViewLines
			// resource is true.
			if (getActivity().getResources().getBoolean(R.bool.ShowMainViewLines)) {

				View col1LineV = parentView.findViewById(R.id.col1LineV);
				col1LineV.setVisibility(View.VISIBLE);
				View col2LineV = parentView.findViewById(R.id.col2LineV);
				col2LineV.setVisibility(View.VISIBLE);

				final RelativeLayout rowRL = (RelativeLayout)parentView.findViewById(R.id.mainScrollViewRL);
				rowRL.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@SuppressWarnings("deprecation")
							public void onGlobalLayout() {
								// The separator sits 15 dp below the vertical middle of the grid,
								// measured once on the first layout, with 10 dp side margins.
								int topOffset = rowRL.getHeight()/2 + Lib.convertDpToPixel(getActivity(), 15);
								RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Lib.convertDpToPixel(getActivity(), 1));
								parms.setMargins(Lib.convertDpToPixel(getActivity(), 10), topOffset, Lib.convertDpToPixel(getActivity(), 10), 0);
								View rowSeparatorV = new View(getContext());
								rowSeparatorV.setBackgroundColor(getResources().getColor(R.color.mainViewHeaderTextColor));
								rowRL.addView(rowSeparatorV, parms);

								rowRL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
					});
			}
	
		} catch (JSONException e) {
		}
		
		
		// findViewById returns the first view in the hierarchy with alert_bubble. When both the
		// left menu and the toolbar create a badge, that is the left menu's; the toolbar's is kept
		// in mToolbarAlertBadge.
		mAlertBadge = (TextView)parentView.findViewById(R.id.alert_bubble);
		// Applies the current unread count to whichever badges were found or created above.
		setAlertBadgeCount(Globals.sUnreadAlerts);
			
	}

	/**
	 * Adds one left-menu row with an icon, a label, an optional chat or alert bubble and a bottom
	 * separator. It then wires touches through setIconCharacteristic.
	 */
	void CreateMenuItem (JSONObject item) {

	       String label = "";
	       String icon = "";
	       String action = "";
	       String subaction = "";
       	   JSONObject options = null;

	       try {
               JSONObject labelObj = item.getJSONObject("label");

			   // Label resolution starts from "en" as the default, and a non-null value for the
			   // device language replaces it. When that language is missing or null and "KEY"
			   // exists, the string resource named by KEY is used instead. For example, on a
			   // French device {"en": "Home", "KEY": "X"} shows resource X.
			   if (labelObj.has("en")) {
					label = labelObj.getString("en");
				}

               String language = Locale.getDefault().getLanguage();

				if (!labelObj.isNull(language)) {
					if (labelObj.has(language)) {
						label = labelObj.getString(language);
					}
				} else {
					if (labelObj.has("KEY")) {
						label = labelObj.getString("KEY");
						int id = getResources().getIdentifier(label, "string", getContext().getPackageName());
						label = getString(id);
					}
				}

	    	   icon = item.getString("icon");
	    	   // Non-URL icons are drawable names with ".png" removed. URL icons stay whole and
	    	   // are loaded from a file below.
	    	   if (!Lib.isStringUrl(icon))
	    		   icon = icon.replace(".png", "");

               action = item.getString("action");
               if (item.has("subaction")) {
            	   subaction = item.getString("subaction");
               }
               
               if(item.has("options")) {
            	   options = item.getJSONObject("options");
               }
           } catch (JSONException e) {}
		

	     LinearLayout ll = (LinearLayout)parentView.findViewById(R.id.leftMenuLL);
	      
		  RelativeLayout rl = new RelativeLayout(getContext());
	      
	      ll.addView(rl);
	      
	        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		    		ViewGroup.LayoutParams.WRAP_CONTENT);
		        parms.addRule(RelativeLayout.CENTER_VERTICAL);		        
		        parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);		        
		        // These margins are raw pixels, not dp.
		        parms.setMargins(25, 18, 0, 18);		        

	      ImageView iv = new ImageView(getContext());
	      
	      iv.setId(R.id.leftMenuIVId);

	        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        iv.setAdjustViewBounds(true);
	      rl.addView(iv, parms);
	      
	      int deviceWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());
	      // The icon is square at one fourteenth of the display width, e.g. 1080 / 14 = 77 px.
	      iv.getLayoutParams().height = deviceWidth/14;
	      iv.getLayoutParams().width = deviceWidth/14;
	      iv.requestLayout();

	      TextView tv = new TextView(getContext());
	      tv.setId(R.id.leftMenuTVId);
	      tv.setText(label);

			Typeface font = Typeface.createFromAsset(getActivity()
					.getAssets(), getActivity().getString(
							R.string.DefaultFont));
		  tv.setTextSize(18);
		  tv.setTypeface(font, Typeface.BOLD);
		  tv.setTextColor(getResources().getColor(R.color.topMenuTextColor));
	      
		  parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		    		ViewGroup.LayoutParams.WRAP_CONTENT);
	      parms.addRule(RelativeLayout.CENTER_VERTICAL);
	      parms.addRule(RelativeLayout.RIGHT_OF, iv.getId());
	      parms.setMargins(15, 0, 0, 0);	      
	      rl.addView(tv, parms);
	      
		  // A "chat" row gets a bubble to the right of the label. It starts at "0" and stays
		  // visible.
		  if (action.equals("chat")) {			  

				TextView chatTV = new TextView(getContext());
				chatTV.setId(R.id.chat_bubble);
				chatTV.setText("0");
				chatTV.setTextColor(Color.WHITE);
				chatTV.setTypeface(font, Typeface.NORMAL);
				chatTV.setTextSize(12);
				chatTV.setBackgroundResource(R.drawable.bubble_notification);
				chatTV.setGravity(Gravity.CENTER);

				RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				parms1.addRule(RelativeLayout.CENTER_IN_PARENT);
				parms1.setMargins(10, 5, 0, 0);
				parms1.addRule(RelativeLayout.RIGHT_OF, tv.getId());
				rl.addView(chatTV, parms1);

		  }
			// Alert rows get a hidden bubble at the right edge with the id alert_bubble, which is
			// the id setLayout5 searches for.
			if (action.startsWith("alert")) {

				TextView alertTV = new TextView(getContext());
				alertTV.setId(R.id.alert_bubble);
				alertTV.setText("0");
				alertTV.setTextColor(Color.WHITE);
				alertTV.setTypeface(font, Typeface.NORMAL);
				alertTV.setTextSize(12);
				alertTV.setBackgroundResource(R.drawable.bubble_notification);
				alertTV.setGravity(Gravity.CENTER);
				alertTV.setVisibility(View.INVISIBLE);

				RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				parms1.addRule(RelativeLayout.CENTER_IN_PARENT);
				parms1.setMargins(10, 5, 10, 0);
				parms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				rl.addView(alertTV, parms1);

			}
	      
		  View menuSeparatorV = new View(getContext());
		  RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(Lib.convertDpToPixel(getActivity(), deviceWidth), Lib.convertDpToPixel(getActivity(), 1));
	      parms1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, menuSeparatorV.getId());
	      menuSeparatorV.setBackgroundColor(getResources().getColor(R.color.topMenuTextColor));
	      rl.addView(menuSeparatorV, parms1);
	      
	      // Icon image: read from internal storage when given as a URL, otherwise from drawable resources
	      if (Lib.isStringUrl(icon)) {
	          // URL icons are read from the app's internal file named by Lib.guessFileName.
	          // decodeFile returns null if that file cannot be decoded, which leaves the icon
	          // empty.
	          String fileNameStr = Lib.guessFileName(icon, null, null);
	          Bitmap bmp = BitmapFactory.decodeFile(getContext().getFileStreamPath(fileNameStr).toString());
	          iv.setImageBitmap(bmp);
	      } else {
		  	  int id = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
		      iv.setImageResource(id);
	      }

	      // Call the character customization for icons
	      setIconCharacteristic (iv, tv, rl, action, subaction, options, label);
	}
	
	public void setIconCharacteristic (int iv, int tv, Typeface font, final int icon, final int iconHighlight, int action) {
	}
	
	/**
	 * Gives the icon, label and row the same tag and touch handling, so tapping any part of a row
	 * behaves alike.
	 */
	public void setIconCharacteristic (ImageView iv, TextView tv, RelativeLayout rl, String action, String subaction, JSONObject options, String title) {

 	  setIconCharacteristicForView (iv, action, subaction, options, title);
	  setIconCharacteristicForView (tv, action, subaction, options, title);
	  setIconCharacteristicForView (rl, action, subaction, options, title);
}
		
	/**
	 * Tags the view with "action|||subaction" and installs a listener. The listener darkens a
	 * RelativeLayout while pressed, restores transparency on release and calls menuCB with the
	 * split tag plus this row's options and title. A null view is skipped.
	 */
	public void setIconCharacteristicForView(View view, String action, String subaction, JSONObject options,  String title) {
		if (view != null) {
			view.setTag(action+"|||"+subaction);
			view.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View view, MotionEvent event) {
						if (view instanceof RelativeLayout) {
						view.setBackgroundColor(getResources().getColor(R.color.menuBtnColorDarkerPressed));
					}
					return true;
				}
	
				@Override
				public boolean onOneTouchUp(View view, MotionEvent event) {
						if (view instanceof RelativeLayout) {
						view.setBackgroundColor(Color.TRANSPARENT);
					}
						// Same split as the toolbar listener, so an empty subaction yields null.
						String[] strArray = ((String)view.getTag()).split("[|||]+");
						String action = strArray[0];
						String subAction = null;
						if (strArray.length > 1)
							subAction = strArray[1];
					menuCB(action, subAction, options, title);
	
					return true;
				}
			});
		}
	}


/**
 * Adds a last row holding a filler view that is stretched to the screen bottom after layout, so
 * taps below the menu items close the menu.
 */
void CreateMenuItemBottom() {


    LinearLayout ll = (LinearLayout)parentView.findViewById(R.id.leftMenuLL);
     
	RelativeLayout rl = new RelativeLayout(getContext());
     
     ll.addView(rl);
     
		View bottomMenu = new View(getContext());
		
        int deviceWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());
       
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(deviceWidth, 
        		Lib.convertDpToPixel(getActivity(), 1));
        parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, bottomMenu.getId());
        rl.addView(bottomMenu, parms);

			bottomMenu.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						@SuppressWarnings("deprecation")
						public void onGlobalLayout() {
							
							// Removes itself first so that the height change below does not
							// retrigger it.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
								bottomMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							else
								bottomMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							
							int [] loc = new int[2];
							
							// loc[1] is the filler's top on screen. For example, a screen height
							// of 1920 and a top of 1400 give a 520 px filler.
							bottomMenu.getLocationOnScreen(loc);

							
							int deviceHeight = Lib.getHeight(getActivity().getWindowManager().getDefaultDisplay());
							
							// Stretch the filler down to the bottom of the screen
							bottomMenu.getLayoutParams().height = deviceHeight - loc[1];
							bottomMenu.requestLayout();
											
						}
					});
		
		bottomMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeLeftMenu();
			}
		});

	}
/**
 * Refreshes both badges from Globals.sUnreadAlerts through showAlertBadgeCount.
 */
public void setAlertBadgeCount(String badgeCount) {
		showAlertBadgeCount();
	}

	public void showAlertBadgeCount() {
		// Updates the left-menu and toolbar badges, skipping any that were not created. A count of
		// exactly "0" hides a badge; any other value shows it.
		for (TextView badge : new TextView[] { mAlertBadge, mToolbarAlertBadge }) {
			if (badge != null) {
				badge.setText("" + Globals.sUnreadAlerts);
				if (Globals.sUnreadAlerts.equals("0")) {
					badge.setVisibility(View.INVISIBLE);
				} else {
					badge.setVisibility(View.VISIBLE);
				}
			}
		}
	}

/**
 * Slides the menu in and moves the main view right by leftMenuWidth. It then lays a dim cover over
 * the exposed main area that closes the menu when tapped.
 */
public void openLeftMenu(){
		
		mLeftSideLayout = (ScrollView) parentView.findViewById(R.id.leftMenu);

		FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(leftMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// API 11 and above animate the x property of both views together over 400 ms; older
		// versions jump there through margins.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			
			ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", leftMenuWidth);
									
			ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x", 0);
			
			AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(animX1, animX2);
			animSet.setDuration(400);
			animSet.start();
		} else {
			paramsLeft.setMargins(0,0,0,0);
			
			mLeftSideLayout.setLayoutParams(paramsLeft);
			
			paramsRight.gravity = Gravity.TOP | Gravity.LEFT;
			paramsRight.setMargins(leftMenuWidth, 0, -leftMenuWidth, 0);
			mRightSideLayout.setLayoutParams(paramsRight);
			
		}
		
		
		
		isLeftMenuClosed = false;
        
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenHeight;
		int screenWidth;

		// Display metrics give the pixel size, and the deprecated Display getters are used if that
		// call is missing.
		try {
			screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
			screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		} catch(NoSuchMethodError e) {
			screenHeight = display.getHeight();	
			screenWidth = display.getWidth();
		}

		// Semi-transparent cover over the main view; tapping it closes the menu
		mMenuCover = new View(getActivity());
        
		
		// The cover spans the screen minus the menu width, e.g. 1080 - 400 = 680 px wide, at full
		// screen height.
		LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams
				(screenWidth - leftMenuWidth, screenHeight);
		
		mMenuCover.setBackgroundColor(Color.BLACK);
		// Alpha 89 out of 255 makes the black cover about 35 percent opaque.
		mMenuCover.getBackground().setAlpha(89);
		
		mRightSideLayout.addView(mMenuCover, paramsLL);
		mMenuCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
			}
		});
	}
	
	public void closeLeftMenu(){
		
		
		// Acts only when the menu is open, so callers such as menuCB can close it unconditionally.
		if(!isLeftMenuClosed)
		{
			isLeftMenuClosed = true;
						
			if(mMenuCover != null)
				mMenuCover.setVisibility(View.INVISIBLE);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				
				ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", 0);
				animX1.setDuration(400);
				animX1.start();
										
				// Moves the menu fully off-screen, to the left of x 0.
				ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x", -leftMenuWidth);
				animX2.setDuration(400);
				animX2.start();
		
			} else {
				FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(leftMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
				paramsLeft.gravity = Gravity.TOP | Gravity.LEFT;
				paramsLeft.setMargins(-leftMenuWidth, 0, 0, 0);
				mLeftSideLayout.setLayoutParams(paramsLeft);
				
				paramsRight.setMargins(0,0,0,0);
				
				mRightSideLayout.setLayoutParams(paramsRight);
				
			}
		}
	}
	
	/**
	 * Resolves a label object by the same rules as CreateMenuItem: "en" first, then the device
	 * language, else the string resource named by "KEY". Returns "" when none apply or on a JSON
	 * error.
	 */
	String getMenuLbl(JSONObject labelJO) {
		String labelS = "";
	       
		String language = Locale.getDefault().getLanguage();
	       
	       
	       try {
	    	   if (labelJO.has("en")) {
				   labelS = labelJO.getString("en");
			   } 
	    	   
	    	   if (!labelJO.isNull(language)) {
	    		   if (labelJO.has(language)) {
	    			   labelS = labelJO.getString(language);
	    		   }
	    	   } else {
	    		   if (labelJO.has("KEY")) {
	    			   labelS = labelJO.getString("KEY");
	    			   int id = getResources().getIdentifier(labelS, "string", getContext().getPackageName());
	    			   labelS = getString(id);
	    		   }
	    	   }
	        } catch (JSONException e) {}
	
		return labelS;
	}
	
	/**
	 * Dispatches a menu action. It closes the menu, then either acts in place (return to main, PDF
	 * download, about, logout) or builds a fragment that is pushed with FragmentUtil.add at the
	 * end.
	 */
	public void menuCB(String tag, String subaction, JSONObject options, String title) {

		Fragment newFragment = null;
		
		closeLeftMenu();
		
		// Returns early so that no fragment is pushed.
		if (tag.equals("returnToMain")) {
			FragmentUtil.remove();
			return;
		}
	
		if (tag.equals("events")) 
		{
			newFragment = new EventListView();
		} 
		else if(tag.equals("members")) 
		{
			newFragment = new MemberListView();
		}
		else if(tag.equals("threeWayCalls")) 
		{
			newFragment = new ThreeWayCallListView();
		}
		else if(tag.equals("profile")) 
		{
			
			newFragment = new ProfileView();
		}
		else if(tag.equals("quickvideo")) 
		{
			newFragment = new QuickVideoView();
		}
		else if(tag.startsWith("quickpdf")) 
		{
			// No fragment is built here. A progress indicator shows, and the PDF at the subaction
			// URL is downloaded with "msgPdfFileReady" passed as the completion message name.
			Lib.ShowProgress(getContext());
			String pdfFileName = MediaGridRowAdapter.getPdfFilenameFromUrl(getContext(), subaction);
			Lib.DownloadPdfFromUrl(getContext(), subaction, pdfFileName, "msgPdfFileReady");
		}
		else if(tag.equals("news")) 
		{
			newFragment = new NewsFeedView();
		}
		else if(tag.equals("resultTracking")) 
		{
			newFragment = new ResultTrackingListView();
		}
		else if(tag.equals("aboutApp")) 
		{
			doAboutCB();
		}
		else if(tag.equals("home")) 
		{
			// Nothing to do
		}
		else if(tag.equals("report")) 
		{
			if (getActivity().getResources().getBoolean(R.bool.UseReportWebHtmlView))
			{
				Bundle b = new Bundle();
				if (b != null) {
					b.putString("webViewPageName", "REPORTS");
				}
				newFragment = new WebPageView();
				newFragment.setArguments(b);
			} 
			else 
			{
				newFragment = new ReportView();
			}
		}
		else if(tag.equals("enroll")) 
		{
			// Globals.enrollByServerB selects the server web page instead of the local enroll
			// screen.
			if (Globals.enrollByServerB) {
				Log.i("enrollByServer" , String.valueOf(Globals.enrollByServerB));
				Bundle b = new Bundle();
				b.putString("webViewPageName", "ENROLL");
				newFragment = new WebPageView();
				newFragment.setArguments(b);
			} else {
				newFragment = new EnrollView();
			}
		}  
		else if(tag.equals("logout")) 
		{
			doLogoutCB();
		}
		else if(tag.equals("closemenu")) 
		{
			closeLeftMenu();
		}
		else if(tag.startsWith("html")) 
		{
			Bundle b = new Bundle();
			// A URL subaction is loaded directly; otherwise the upper-cased tag names the page,
			// e.g. "htmlfaq" gives "HTMLFAQ".
			if (subaction != null && subaction.length() != 0 && Lib.isStringUrl(subaction)) {
				b.putString("webScreenLoadUrl", subaction);
			} else {
				String webPageName = tag.toUpperCase();
				b.putString("webViewPageName", webPageName);
			}
			if (options != null) {
				ArrayList<ArrayList<String>> array = Lib.jsonObjectToStringArray(options);
				b.putSerializable("options",array);
			}				

			newFragment = new WebPageView();
			newFragment.setArguments(b);
		}
		else if(tag.startsWith("exthtml")) 
		{
			// A nonempty subaction opens in an external app through ACTION_VIEW; otherwise the
			// upper-cased tag names a web page.
			if (subaction != null && subaction.length() > 0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subaction));
				startActivity(browserIntent);
			} else {
			Bundle b = new Bundle();
			b.putString("webViewPageName", tag.toUpperCase());
				if (options != null) {
					ArrayList<ArrayList<String>> array = Lib.jsonObjectToStringArray(options);
					b.putSerializable("options",array);
				}				
			newFragment = new WebPageView();
				newFragment.setArguments(b);
			}
		}
		else if(tag.startsWith("videos")) 
		{
			// Without a subaction, the tag suffix picks one. "videosLibrary" gives "v",
			// "videosPresent" gives "p" and "videosTraining" gives "t". Other suffixes keep only
			// their digits, e.g. "videos12" gives "12".
			if (subaction == null || subaction.length() == 0)
			{
				String videoName = tag.substring("videos".length()).toUpperCase();
				if (videoName.equals("LIBRARY"))
				{
					subaction = "v";
				}				
				else if (videoName.equals("PRESENT"))
				{
					subaction = "p";
				}
				else if (videoName.equals("TRAINING"))
				{
					subaction = "t";
				}
				else
				{
					subaction = tag.replaceAll("[^0-9]", "");
				}
			}				
			
            newFragment = MediaGridView.newInstance(subaction, null, title);
		}
		else if(tag.startsWith("alerts")) 
		{
			Bundle b = new Bundle();
			
			b.putString("title", title);
			newFragment = new AlertListView();
			newFragment.setArguments(b);
		}
		else if(tag.startsWith("media")) 
		{
			// Plain "media" maps to "1"; otherwise only the digits of the tag are kept, e.g.
			// "media3" gives "3".
			if (tag.equals("media"))
				subaction = "1";
			else
				subaction = tag.replaceAll("[^0-9]", "");
			
            newFragment = MediaGridView.newInstance(subaction, null, title);
		}

		
	    // Actions handled in place leave newFragment null, so nothing is pushed.
	    if (newFragment != null)
	    {
	    	FragmentUtil.add(newFragment);
	    }

	}
	
	
	/**
	 * Shows the about dialog on this fragment's manager under the tag "AboutDialog", retained
	 * across configuration changes.
	 */
	private void doAboutCB()
	{
		FragmentManager dialogFragmentManager = getFragmentManager();
		AboutDialogView dialog = new AboutDialogView(false);
		dialog.setRetainInstance(true);
		dialog.show(dialogFragmentManager, "AboutDialog");

	}
	
	/**
	 * Asks for confirmation before logging out. The yes handler reads the Dialog from the button's
	 * tag, dismisses it and calls Lib.logout, and no handler is given for the no button.
	 */
	public void doLogoutCB() {
		Lib.ShowAlertDialog(this.getActivity(), 
				getString(R.string.LOGOUT2_TAG), getString(R.string.LOGOUT_PROMPT_TAG), 
				getString(R.string.YES_LBL_TAG), getString(R.string.NO_LBL_TAG),  
				new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
				Lib.logout();
			}
		},
		null);
	}


	/**
	 * Pager adapter over mBannersList. It reads the list at call time, so initBanner must call
	 * notifyDataSetChanged after replacing the list.
	 */
	private class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

		public ImageViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mBannersList.size();
        }
        
        @Override
        public Fragment getItem(int position) {
	            String file = mBannersList.get(position).mFile;
	            String url = mBannersList.get(position).mUrl;
	            int ext = mBannersList.get(position).mExternalWeb;
                int bannerWidth = mBannersList.get(position).mBannerWidth;
                int bannerHeight = mBannersList.get(position).mBannerHeight;
	            return BannerImageFragment.newInstance(file, url, ext, bannerWidth, bannerHeight);
	    }
	}

}
